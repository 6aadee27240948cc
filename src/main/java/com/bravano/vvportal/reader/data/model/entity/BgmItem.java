/*
 * Plain record tying a background audio item to a book, a media id and a page, with start and end
 * kept as strings that are not parsed here.
 */
package com.bravano.vvportal.reader.data.model.entity;

public class BgmItem {

    public int bgmId;

    public int bookId;

    public int mediaId;

    public String start;

    public String end;

    public int page;

    public BgmItem(int bgmId, int bookId, int mediaId, String start, String end, int page) {
        this.bgmId = bgmId;
        this.bookId = bookId;
        this.mediaId = mediaId;
        this.start = start;
        this.end = end;
        this.page = page;
    }
}
