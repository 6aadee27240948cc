/*
 * Runs blocking HTTP calls through one shared OkHttp client with 30-second connect, read and write
 * timeouts. execute POSTs a RequestSpec's parameters and parts as a form or multipart body and
 * returns the body text. executeToFile and executeStream instead GET the URL with the parameters
 * appended as a query by buildUrl, then save the body to a file or hand its stream to a callback.
 * Most failures become an empty string or a null stream rather than exceptions, so callers test
 * for those.
 */
package com.bravano.vvportal.request.http;

import android.text.TextUtils;

import com.bravano.vvportal.cache.IoUtils;
import com.bravano.vvportal.cache.LocalFileUtil;

import io.reactivex.functions.Consumer;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpClient {

    /**
     * Lazily created singleton; volatile makes the double-checked locking in getInstance publish a
     * fully built instance.
     */
    private volatile static HttpClient instance;

    private HttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        client = builder.build();
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    private String buildUrl(String url, Map<String, String> params, UrlSigner signer) throws UnsupportedEncodingException {
        if (!TextUtils.isEmpty(url) && params != null && params.size() != 0) {
            // build url

            if (!url.endsWith("?")) url += "?";

            String query = buildQuery(params);
            if (signer != null) {
                query = signer.sign(url, params);
            }

            url += query;
        }
        return url;
    }

    /**
     * Joins key=value pairs with '&', URL-encoding values as UTF-8 but not keys, and skipping null
     * values. The trailing '&' is cut off, and if nothing was appended the result is empty. Pair
     * order follows the map's key iteration.
     */
    public static String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (String key : params.keySet()) {
            if (params.get(key) == null) continue;
            query.append(key).append("=").append(URLEncoder.encode(params.get(key), "UTF-8")).append("&");
        }
        return query.length() == 0 ? "" : query.substring(0, query.length() - 1);
    }

    /**
     * POSTs to getUrl unchanged; params go in the body, not the query, and the signer is not used.
     * Returns the body text on a 2xx response and an empty string on any other status or
     * exception, so an empty successful body looks the same as a failure.
     */
    public String execute(RequestSpec requestSpec) {
        final Map<String, String> params = requestSpec.getParams();

        RequestBody body;
        Map<String, FormPart> files = requestSpec.getFiles();
        boolean createMultipart = files != null && files.size() > 0;

        if (createMultipart) {
            MultipartBody.Builder formBuilder = new MultipartBody.Builder();
            formBuilder.setType(MultipartBody.FORM);
            if (params != null) {
                for (String key : params.keySet()) {
                    String v = params.get(key);
                    if (v != null) {
                        formBuilder.addFormDataPart(key, v);
                    }
                }
            }
            // A part with both non-empty bytes and an existing file adds two form parts under the
            // same key; a null entry or a part with neither adds nothing.
            for (String key : files.keySet()) {
                FormPart file = files.get(key);
                if (file != null
                        && file.bytes != null && file.bytes.length > 0) {
                    RequestBody fileBody =
                            RequestBody.create(MediaType.parse("application/octet-stream"), file.bytes);
                    formBuilder.addFormDataPart(key, file.name, fileBody);
                }
                if (file != null
                        && file.file != null && file.file.exists()) {
                    RequestBody fileBody =
                            RequestBody.create(MediaType.parse("application/octet-stream"), file.file);
                    formBuilder.addFormDataPart(key, file.name, fileBody);
                }
            }
            body = formBuilder.build();
        } else {
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (params != null) {
                for (String key : params.keySet()) {
                    String v = params.get(key);
                    if (v != null) {
                        formBuilder.add(key, v);
                    }
                }
            }
            body = formBuilder.build();
        }

        Request.Builder reqBuild = new Request.Builder();
        reqBuild.url(requestSpec.getUrl());
        reqBuild.post(body);

        Request request = reqBuild.build();

        // try-with-resources closes the response after the body has been read into a string.
        try (Response response = client.newCall(request).execute()) {
            if (response.body() != null && response.isSuccessful()) {
                return response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return "";
    }

    /**
     * GETs the URL built from params and signer. With a non-empty path the body is streamed into
     * that file and 'OK' is returned; without one the body text is returned. Non-2xx responses and
     * call failures give an empty string, while an encoding failure in buildUrl propagates.
     */
    public String executeToFile(RequestSpec requestSpec, String path) throws UnsupportedEncodingException {
        BufferedInputStream inputStream = null;

        try {
            String url = buildUrl(requestSpec.getUrl(), requestSpec.getParams(), requestSpec.getSigner());

            Request.Builder reqBuild = new Request.Builder();
            reqBuild.url(url);

            Request request = reqBuild.build();

            try (Response response = client.newCall(request).execute()) {
                if (response.body() != null && response.isSuccessful()) {
                    if (!TextUtils.isEmpty(path)) {
                        inputStream = new BufferedInputStream(response.body().byteStream());
                        LocalFileUtil.writeStreamToFile(inputStream, path);
                        return "OK";
                    }
                    return response.body().string();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            return "";
        } finally {
            // inputStream is still null here unless the file-writing branch created it.
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * GETs the URL and passes the body stream to action, or null for a non-2xx response. The
     * stream is only readable inside action, because the response is closed when the try block
     * ends.
     */
    public void executeStream(RequestSpec requestSpec, Consumer<InputStream> action) throws Exception {
        String url = buildUrl(requestSpec.getUrl(), requestSpec.getParams(), requestSpec.getSigner());

        Request.Builder reqBuild = new Request.Builder();
        reqBuild.url(url);

        Request request = reqBuild.build();

        // Set once the call has returned, so a failure while sending or receiving calls action
        // with null, while an exception thrown after that, including one from action, is rethrown.
        boolean accepted = false;
        try (Response response = client.newCall(request).execute()) {
            accepted = true;
            if (response.body() != null && response.isSuccessful()) {
                action.accept(response.body().byteStream());
            } else {
                action.accept(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (accepted) {
                throw e;
            }
            action.accept(null);
        }
    }

    /**
     * Built by the private constructor and shared by every call through the singleton.
     */
    private static OkHttpClient client;
}
