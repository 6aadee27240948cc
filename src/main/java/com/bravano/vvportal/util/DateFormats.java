/*
 * Returns a new yyyy-MM-dd formatter per call, so callers never share one SimpleDateFormat, which
 * is not thread-safe.
 */
package com.bravano.vvportal.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }
}
