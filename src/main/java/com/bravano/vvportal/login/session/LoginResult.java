/*
 * Result carrying a status code and a content string; its constructor leaves message null.
 */
package com.bravano.vvportal.login.session;

import com.bravano.vvportal.booksync.BaseResult;

public class LoginResult extends BaseResult {
    public String content;
    
    public LoginResult(int code, String content) {
        super(code);
        this.content = content;
    }
}
