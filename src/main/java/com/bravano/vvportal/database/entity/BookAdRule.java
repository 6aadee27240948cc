/*
 * Serializable holder of an ad rule's skip status and the two book ids it applies to, with getters
 * only.
 */
package com.bravano.vvportal.database.entity;

import java.io.Serializable;

public class BookAdRule implements Serializable {
    private int skipStatus;
    private int bookId;
    private int bookCId;

    public BookAdRule(int skipStatus, int bookId, int bookCId) {
        this.skipStatus = skipStatus;
        this.bookId = bookId;
        this.bookCId = bookCId;
    }

    public int getSkipStatus() {
        return skipStatus;
    }

    public int getBookId() {
        return bookId;
    }

    public int getBookCId() {
        return bookCId;
    }

    /**
     * Returns the same value as getSkipStatus; there is no separate ad status field.
     */
    public int getAdStatus() {
        return getSkipStatus();
    }
}
