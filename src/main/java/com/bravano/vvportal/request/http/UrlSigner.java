/*
 * Produces the query string that buildUrl appends after '?'.
 */
package com.bravano.vvportal.request.http;

import java.util.Map;

public interface UrlSigner {
    String sign(String url, Map<String, String> params);
}
