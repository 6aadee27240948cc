/*
 * Plain holder of a column count and an isOver integer for one channel and book, all set by the
 * constructor.
 */
package com.bravano.vvportal.database.entity;

public class PageColumn {

    public int channelId;

    public int bookId;

    public int columnCount;

    public int isOver;

    public PageColumn(int channelId, int bookId, int columnCount, int isOver) {
        this.channelId = channelId;
        this.bookId = bookId;
        this.columnCount = columnCount;
        this.isOver = isOver;
    }
}
