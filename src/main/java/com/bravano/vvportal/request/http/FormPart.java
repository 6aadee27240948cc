/*
 * One upload part for a multipart form, holding the sent file name plus a file on disk or raw
 * bytes.
 */
package com.bravano.vvportal.request.http;

import java.io.File;

public class FormPart {
    public String name;
    public File file;
    public byte[] bytes;

    public FormPart(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public FormPart(String name, byte[] bytes) {
        this.name = name;
        this.bytes = bytes;
    }
}
