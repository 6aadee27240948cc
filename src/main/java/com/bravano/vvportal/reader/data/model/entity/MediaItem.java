/*
 * Plain record for one media file of a book: id, type, file name, size, subtitle and a state code,
 * copied as given by the constructor.
 */
package com.bravano.vvportal.reader.data.model.entity;

public class MediaItem {

    public int id;

    public int type;

    public String file;

    public long size;

    public int bookId;

    public String subtitle;

    public int state;

    public MediaItem(int id, int type, String file, long size, int bookId, String subtitle, int state) {
        this.id = id;
        this.type = type;
        this.file = file;
        this.size = size;
        this.bookId = bookId;
        this.subtitle = subtitle;
        this.state = state;
    }
}
