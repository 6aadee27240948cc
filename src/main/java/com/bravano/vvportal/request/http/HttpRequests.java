/*
 * Wraps HttpClient's blocking calls in RxJava Completable and Single sources, so each request runs
 * only when subscribed and on the subscribing thread. Empty results from HttpClient become errors
 * with the message 'response is empty'.
 */
package com.bravano.vvportal.request.http;

import android.text.TextUtils;
import android.util.Pair;

import com.bravano.vvportal.booksync.DefaultRequestSpec;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.io.InputStream;
import java.util.Map;

public class HttpRequests {
    /**
     * Any exception from executeStream, including one thrown by action, is replaced by a generic
     * 'response is empty' error; a null stream passed to action still completes normally.
     */
    public static Completable downloadStream(String url, Consumer<InputStream> action) {
        DefaultRequestSpec requestSpec = new DefaultRequestSpec(url, null);
        return Completable.create(emitter -> {
            try {
                HttpClient.getInstance().executeStream(requestSpec, action);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(new Exception("response is empty"));
            }
        });
    }

    /**
     * Succeeds with the response text paired with the request's own params map; since execute
     * returns an empty string on failure, that case becomes an error here.
     */
    public static Single<Pair<String, Map<String, String>>> requestPair(final RequestSpec requestSpec) {
        return Single.create(emitter -> {
            try {
                String responseText = HttpClient.getInstance().execute(requestSpec);
                if (!TextUtils.isEmpty(responseText)) {
                    emitter.onSuccess(new Pair<>(responseText, requestSpec.getParams()));
                } else {
                    emitter.onError(new Exception("response is empty"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        });
    }

    /**
     * With a non-empty path the success value is 'OK' and the body is in the file; with an empty
     * path it is the body text.
     */
    private static Single<String> requestBody(final RequestSpec requestSpec, final String path) {
        return Single.create(emitter -> {
            try {
                String body = HttpClient.getInstance().executeToFile(requestSpec, path);
                if (!TextUtils.isEmpty(body)) {
                    emitter.onSuccess(body);
                } else {
                    emitter.onError(new Exception("response is empty"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        });
    }

    /**
     * No params are given, so url is requested exactly as passed.
     */
    public static Single<String> requestText(String url, String path) {
        DefaultRequestSpec requestSpec = new DefaultRequestSpec(url, null);
        return requestBody(requestSpec, path);
    }

    public static Single<Pair<String, Map<String, String>>> requestPairByUrl(String url, Map<String, String> params) {
        DefaultRequestSpec requestSpec = new DefaultRequestSpec(url, params);
        return requestPair(requestSpec);
    }
}
