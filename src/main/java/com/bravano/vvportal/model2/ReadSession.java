/*
 * Serializable record of one reading session, holding its type, timestamp, order number, the book
 * read and a completed flag.
 */
package com.bravano.vvportal.model2;

import java.io.Serializable;

public class ReadSession implements Serializable {
    public int type;
    public long timestamp;
    private int orderNo;
    public BookBase book;
    public boolean completed;

    public ReadSession(int type, long timestamp, int orderNo, BookBase book, boolean completed) {
        this.type = type;
        this.timestamp = timestamp;
        this.orderNo = orderNo;
        this.book = book;
        this.completed = completed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReadSession that = (ReadSession) o;

        if (this.type != that.type) return false;
        if (this.timestamp != that.timestamp) return false;
        if (this.orderNo != that.orderNo) return false;
        return book != null ? book.equals(that.book) : that.book == null;

    }

    @Override
    public int hashCode() {
        int result = book != null ? book.hashCode() : 0;
        result = 31 * result + this.type;
        result = 31 * result + (int) (this.timestamp ^ this.timestamp >>> 32);
        result = 31 * result + this.orderNo;
        return result;
    }
}
