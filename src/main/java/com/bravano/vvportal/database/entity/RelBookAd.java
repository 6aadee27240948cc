/*
 * Holder linking an ad id to a book id and bookCId. The values are set only by the constructor and
 * read through getters.
 */
package com.bravano.vvportal.database.entity;

public class RelBookAd {
    private int bookADId;
    private int bookId;
    private int bookCId;

    public RelBookAd(int bookADId, int bookId, int bookCId) {
        this.bookADId = bookADId;
        this.bookId = bookId;
        this.bookCId = bookCId;
    }

    public int getBookADId() {
        return bookADId;
    }

    public int getBookId() {
        return bookId;
    }

    public int getBookCId() {
        return bookCId;
    }
}
