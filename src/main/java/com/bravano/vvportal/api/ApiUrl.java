/*
 * Returns the API base URL from the application's AppConfig on each call.
 */
package com.bravano.vvportal.api;

import com.bravano.vvportal.BaseApplication;

public class ApiUrl {

    public static String getBaseUrl() {
        return BaseApplication.instance.appConfig.apiUrl;
    }
}
