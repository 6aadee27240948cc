/*
 * Volley string request whose getHeaders returns the map supplied at construction instead of the
 * base class's headers; the map is kept as passed, and a null argument leaves the field null.
 */
package com.bravano.vvportal.booksync;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class HeaderStringRequest extends StringRequest {
    private Map<String, String> headers;

    public HeaderStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, url, listener, errorListener);
        if (headers != null) {
            this.headers = headers;
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
