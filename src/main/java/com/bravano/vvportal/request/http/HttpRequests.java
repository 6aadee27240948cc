package com.bravano.vvportal.request.http;

import android.text.TextUtils;
import android.util.Pair;

import com.bravano.vvportal.booksync.DefaultRequestSpec;

import f.a.a0.d_2;
import f.a.b_2;
import f.a.s;
import f.a.v;

import java.io.InputStream;
import java.util.Map;

public class HttpRequests {
    public static b_2 downloadStream(String url, d_2<InputStream> action) {
        DefaultRequestSpec requestSpec = new DefaultRequestSpec(url, null);
        return b_2.a(emitter -> {
            try {
                HttpClient.getInstance().executeStream(requestSpec, action);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(new Exception("response is empty"));
            }
        });
    }

    public static s<Pair<String, Map<String, String>>> requestPair(final RequestSpec requestSpec) {
        return s.a((v<Pair<String, Map<String, String>>>) emitter -> {
            try {
                String responseText = HttpClient.getInstance().execute(requestSpec);
                if (!TextUtils.isEmpty(responseText)) {
                    emitter.a(new Pair<>(responseText, requestSpec.getParams()));
                } else {
                    emitter.onError(new Exception("response is empty"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        });
    }

    private static s<String> requestBody(final RequestSpec requestSpec, final String path) {
        return s.a((v<String>) emitter -> {
            try {
                String body = HttpClient.getInstance().executeToFile(requestSpec, path);
                if (!TextUtils.isEmpty(body)) {
                    emitter.a(body);
                } else {
                    emitter.onError(new Exception("response is empty"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        });
    }

    public static s<String> requestText(String url, String path) {
        DefaultRequestSpec requestSpec = new DefaultRequestSpec(url, null);
        return requestBody(requestSpec, path);
    }

    public static s<Pair<String, Map<String, String>>> requestPairByUrl(String url, Map<String, String> params) {
        DefaultRequestSpec requestSpec = new DefaultRequestSpec(url, params);
        return requestPair(requestSpec);
    }
}
