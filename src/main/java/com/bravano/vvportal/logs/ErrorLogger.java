/*
 * Logs a throwable with its message and stack trace at error level under one fixed tag.
 */
package com.bravano.vvportal.logs;

import android.util.Log;

public class ErrorLogger {

    private static final String TAG = "vvportal";

    public static void log(Throwable e) {
        Log.e(TAG, e.getMessage(), e);
    }
}
