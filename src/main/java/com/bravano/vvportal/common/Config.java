/*
 * Reports whether the application has a current member loaded.
 */
package com.bravano.vvportal.common;

import com.bravano.vvportal.BaseApplication;

public class Config {

    public static boolean hasAccount() {
        return BaseApplication.instance.getCurrentUser() != null;
    }
}
