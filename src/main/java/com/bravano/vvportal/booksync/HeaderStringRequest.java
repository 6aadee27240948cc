package com.bravano.vvportal.booksync;

import com.android.volley.toolbox.StringRequest;

import d.a.a.p;

import java.util.Map;

public class HeaderStringRequest extends StringRequest {
    private Map<String, String> headers;

    public HeaderStringRequest(int method, String url, p.b_2<String> listener, p.a_2 errorListener, Map<String, String> headers) {
        super(method, url, listener, errorListener);
        if (headers != null) {
            this.headers = headers;
        }
    }

    @Override
    protected Map<String, String> h() {
        return headers;
    }
}
