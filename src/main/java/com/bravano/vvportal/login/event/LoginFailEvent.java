/*
 * Holds one BaseResult in a final field assigned by the constructor.
 */
package com.bravano.vvportal.login.event;

import com.bravano.vvportal.booksync.BaseResult;

public class LoginFailEvent {

    public final BaseResult result;

    public LoginFailEvent(BaseResult result) {
        this.result = result;
    }
}
