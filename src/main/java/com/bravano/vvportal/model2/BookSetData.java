/*
 * Serializable record of an id, title, content, url, date, read value and type, each set by the
 * single constructor without checks.
 */
package com.bravano.vvportal.model2;

import java.io.Serializable;

public class BookSetData implements Serializable {

    public int id;

    public String title;

    public String content;

    public String url;

    public long date;

    public int read;

    public int type;

    public BookSetData(int id, String title, String content, String url, long date, int read, int type) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.url = url;
        this.date = date;
        this.read = read;
        this.type = type;
    }
}
