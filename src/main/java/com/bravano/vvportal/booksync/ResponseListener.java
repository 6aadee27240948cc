/*
 * Callback pair receiving a response body with its headers, or an error.
 */
package com.bravano.vvportal.booksync;

import java.util.Map;

public interface ResponseListener {
    
    void onResponse(String response, Map<String, String> headers);
    
    void onError(Throwable throwable);
}
