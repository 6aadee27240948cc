/*
 * Serializable pair of a book id and the time it was recorded.
 */
package com.bravano.vvportal.record;

import java.io.Serializable;

public class BookRecord implements Serializable {

    public int bookId;

    public long time;

    public BookRecord(int bookId, long time) {
        this.bookId = bookId;
        this.time = time;
    }
}
