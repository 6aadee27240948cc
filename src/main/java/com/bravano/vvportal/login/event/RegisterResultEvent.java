/*
 * Holds one BaseResult in a final field that only the constructor assigns.
 */
package com.bravano.vvportal.login.event;

import com.bravano.vvportal.booksync.BaseResult;

public class RegisterResultEvent {

    public final BaseResult result;

    public RegisterResultEvent(BaseResult result) {
        this.result = result;
    }
}
