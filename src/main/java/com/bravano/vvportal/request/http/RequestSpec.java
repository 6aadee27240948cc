/*
 * Read-only view of a request's URL, parameters, upload parts and signer.
 */
package com.bravano.vvportal.request.http;

import java.util.Map;

public interface RequestSpec {
    UrlSigner getSigner();

    Map<String, FormPart> getFiles();

    String getUrl();

    Map<String, String> getParams();
}
