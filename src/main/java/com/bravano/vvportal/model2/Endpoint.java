/*
 * Serializable holder for an endpoint's host, protocol and path strings, filled from the
 * constructor's host and path.
 */
package com.bravano.vvportal.model2;

import java.io.Serializable;

public class Endpoint implements Serializable {
    public String host;
    public String protocol;
    public String path;

    public Endpoint(int id, int type, String host, String path, int port, int status) {
        this.host = host;
        this.path = path;
    }
}
