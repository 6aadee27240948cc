/*
 * Hex-encodes bytes as two lowercase digits each, so {0x0A, (byte) 0xFF} gives "0aff". It also
 * detects HTML entities such as &amp; and decodes them through Html.fromHtml.
 */
package com.bravano.vvportal.cache;

import android.text.Html;

public class StringUtils {

    public static String bytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static boolean needsConversion(String text) {
        return text != null && text.matches("(?s).*&(#?\\w+);.*");
    }

    public static String convert(String text) {
        return Html.fromHtml(text).toString();
    }
}
