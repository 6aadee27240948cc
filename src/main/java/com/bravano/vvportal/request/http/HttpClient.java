package com.bravano.vvportal.request.http;

import android.text.TextUtils;

import com.bravano.vvportal.cache.IoUtils;
import com.bravano.vvportal.cache.LocalFileUtil;

import f.a.a0.d_2;

import i.a0;
import i.b0;
import i.c0;
import i.q;
import i.v;
import i.w;
import i.x;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class HttpClient {

    private volatile static HttpClient instance;

    private HttpClient() {
        x.b_2 builder = new x.b_2();
        builder.a(30, TimeUnit.SECONDS);
        builder.b(30, TimeUnit.SECONDS);
        builder.c(30, TimeUnit.SECONDS);
        client = builder.a();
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

    public static String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (String key : params.keySet()) {
            if (params.get(key) == null) continue;
            query.append(key).append("=").append(URLEncoder.encode(params.get(key), "UTF-8")).append("&");
        }
        return query.substring(0, query.length() - 1);
    }

    public String execute(RequestSpec requestSpec) {
        final Map<String, String> params = requestSpec.getParams();

        b0 body;
        Map<String, FormPart> files = requestSpec.getFiles();
        boolean createMultipart = files != null && files.size() > 0;

        if (createMultipart) {
            w.a_2 formBuilder = new w.a_2();
            formBuilder.a(w.f);
            if (params != null) {
                for (String key : params.keySet()) {
                    String v = params.get(key);
                    if (v != null) {
                        formBuilder.a(key, v);
                    }
                }
            }
            for (String key : files.keySet()) {
                FormPart file = files.get(key);
                if (file != null
                        && file.bytes != null && file.bytes.length > 0) {
                    b0 fileBody =
                            b0.a(v.b("application/octet-stream"), file.bytes);
                    formBuilder.a(key, file.name, fileBody);
                }
                if (file != null
                        && file.file != null && file.file.exists()) {
                    b0 fileBody =
                            b0.a(v.b("application/octet-stream"), file.file);
                    formBuilder.a(key, file.name, fileBody);
                }
            }
            body = formBuilder.a();
        } else {
            q.a_2 formBuilder = new q.a_2();
            if (params != null) {
                for (String key : params.keySet()) {
                    String v = params.get(key);
                    if (v != null) {
                        formBuilder.a(key, v);
                    }
                }
            }
            body = formBuilder.a();
        }

        a0.a_2 reqBuild = new a0.a_2();
        reqBuild.b(requestSpec.getUrl());
        reqBuild.a(body);

        a0 request = reqBuild.a();

        try (c0 response = client.a(request).S()) {
            if (response.a() != null && response.i()) {
                String responseText = response.a().h();
                return responseText;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return "";
    }

    public String executeToFile(RequestSpec requestSpec, String path) throws UnsupportedEncodingException {
        BufferedInputStream inputStream = null;

        try {
            String url = buildUrl(requestSpec.getUrl(), requestSpec.getParams(), requestSpec.getSigner());

            a0.a_2 reqBuild = new a0.a_2();
            reqBuild.b(url);

            a0 request = reqBuild.a();

            try (c0 response = client.a(request).S()) {
                if (response.a() != null && response.i()) {
                    if (!TextUtils.isEmpty(path)) {
                        inputStream = new BufferedInputStream(response.a().a());
                        LocalFileUtil.writeStreamToFile(inputStream, path);
                        return "OK";
                    }
                    String responseText = response.a().h();
                    return responseText;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            return "";
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    public void executeStream(RequestSpec requestSpec, d_2<InputStream> action) throws IOException, JSONException {
        String url = buildUrl(requestSpec.getUrl(), requestSpec.getParams(), requestSpec.getSigner());

        a0.a_2 reqBuild = new a0.a_2();
        reqBuild.b(url);

        a0 request = reqBuild.a();

        try (c0 response = client.a(request).S()) {
            if (response.a() != null && response.i()) {
                action.accept(response.a().a());
            } else {
                action.accept(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            action.accept(null);
        }
    }

    private static x client;
}
