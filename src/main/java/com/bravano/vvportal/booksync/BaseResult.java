/*
 * Serializable result holding a numeric code and an optional message, which stays null when only
 * the code is given.
 */
package com.bravano.vvportal.booksync;

import java.io.Serializable;

public class BaseResult implements Serializable {
    
    public int code;
    
    public String message;
    
    public BaseResult(int code) {
        this.code = code;
    }
    
    public BaseResult(int code, String msg) {
        this.code = code;
        this.message = msg;
    }
}
