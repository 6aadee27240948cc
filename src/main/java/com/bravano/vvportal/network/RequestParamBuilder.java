/*
 * Builds a fresh parameter map for a book request with user id, token and a current timestamp on
 * each call.
 */
package com.bravano.vvportal.network;

import java.util.HashMap;

public class RequestParamBuilder {

    public static HashMap<String, String> build(int bookId, String userId, String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("book_id", String.valueOf(bookId));
        params.put("user_id", userId);
        params.put("token", token);
        // Seconds since the epoch by integer division, e.g. 12345678 ms becomes "12345"; calls
        // within the same second share a value.
        params.put("X-TS", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }
}
