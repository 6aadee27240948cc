/*
 * A final BaseResult set at construction, plus authName and authToken, which stay null until
 * assigned directly.
 */
package com.bravano.vvportal.login.event;

import com.bravano.vvportal.booksync.BaseResult;

public class LoginSuccessEvent {

    public final BaseResult result;

    public String authName;

    public String authToken;

    public LoginSuccessEvent(BaseResult result) {
        this.result = result;
    }
}
