/*
 * Mutable RequestSpec holding a URL, parameters and optional upload parts, which HttpClient reads
 * when it builds a request. With a non-empty files map HttpClient.execute sends multipart form
 * data, otherwise a plain form body. The maps are stored by reference as passed, so later changes
 * by the caller show up in the request.
 */
package com.bravano.vvportal.booksync;

import com.bravano.vvportal.request.http.FormPart;
import com.bravano.vvportal.request.http.UrlSigner;
import com.bravano.vvportal.request.http.RequestSpec;

import java.util.Map;

public class DefaultRequestSpec implements RequestSpec {
    private String url;
    private Map<String, String> params;
    private Map<String, FormPart> files;
    
    public DefaultRequestSpec(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }
    
    public DefaultRequestSpec(String url, Map<String, String> params, Map<String, FormPart> files) {
        this.url = url;
        this.params = params;
        this.files = files;
    }
    
    /**
     * No constructor or setter here assigns signer, so getSigner returns null and buildUrl appends
     * the plain encoded query.
     */
    private UrlSigner signer;
    
    @Override
    public UrlSigner getSigner() {
        return signer;
    }
    
    public void setFiles(Map<String, FormPart> files) {
        this.files = files;
    }
    
    @Override
    public Map<String, FormPart> getFiles() {
        return files;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
    @Override
    public String getUrl() {
        return url;
    }
    
    @Override
    public Map<String, String> getParams() {
        return params;
    }
    
    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
