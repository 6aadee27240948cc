/*
 * Plain record for one book menu entry: its level, target page, order and display text.
 */
package com.bravano.vvportal.reader.data.model;

public class BookMenu {

    public int bookId;

    public int level;

    public int page;

    public int order;

    public String value;

    public BookMenu(int bookId, int level, int page, int order, String value) {
        this.bookId = bookId;
        this.level = level;
        this.page = page;
        this.order = order;
        this.value = value;
    }
}
