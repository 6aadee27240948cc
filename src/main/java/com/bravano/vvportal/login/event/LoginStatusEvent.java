/*
 * Wraps a single BaseResult in a final field set at construction.
 */
package com.bravano.vvportal.login.event;

import com.bravano.vvportal.booksync.BaseResult;

public class LoginStatusEvent {

    public final BaseResult result;

    public LoginStatusEvent(BaseResult result) {
        this.result = result;
    }
}
