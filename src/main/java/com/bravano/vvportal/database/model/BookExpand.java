/*
 * Serializable holder pairing a book kind with a book id; the constructor sets both public fields.
 */
package com.bravano.vvportal.database.model;

import java.io.Serializable;

public class BookExpand implements Serializable {

    public int bookKind;

    public int bookId;

    public BookExpand(int bookKind, int bookId) {
        this.bookKind = bookKind;
        this.bookId = bookId;
    }
}
