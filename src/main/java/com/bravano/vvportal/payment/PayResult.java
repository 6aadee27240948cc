/*
 * Extracts the status value from a raw payment result string.
 */
package com.bravano.vvportal.payment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayResult {

    /**
     * Captures the text inside the braces after "resultStatus=", e.g. "resultStatus={42};memo={}"
     * yields "42"; only the first match is used.
     */
    private static final Pattern STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");

    /**
     * Stays "" when the input is null or has no match.
     */
    private String resultStatus = "";

    public PayResult(String raw) {
        Matcher m = STATUS.matcher(raw == null ? "" : raw);
        if (m.find()) {
            resultStatus = m.group(1);
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
