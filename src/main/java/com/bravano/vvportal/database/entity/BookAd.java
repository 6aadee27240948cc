/*
 * Serializable holder of an ad's id, url and duration, with getters and no setters.
 */
package com.bravano.vvportal.database.entity;

import java.io.Serializable;

public class BookAd implements Serializable {
    private int id;
    private String url;
    private long duration;

    public BookAd(int id, String url, long duration) {
        this.id = id;
        this.url = url;
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Returns the same value as getUrl.
     */
    public String getImageUrl() {
        return getUrl();
    }

    /**
     * Returns the same value as getDuration.
     */
    public long getPageIndex() {
        return getDuration();
    }
}
