/*
 * Pairs a BaseResult with an isLogin flag; both are final and set only by the constructor.
 */
package com.bravano.vvportal.login.event;

import com.bravano.vvportal.booksync.BaseResult;

public class LoginResultEvent {

    public final BaseResult result;

    public final boolean isLogin;

    public LoginResultEvent(BaseResult result, boolean isLogin) {
        this.result = result;
        this.isLogin = isLogin;
    }
}
