/*
 * Immutable pair of a finished flag and a book id, set at construction.
 */
package com.bravano.vvportal.loading.event;

public class LoadStatusEvent {

    public final boolean finished;

    public final int bookId;

    public LoadStatusEvent(boolean finished, int bookId) {
        this.finished = finished;
        this.bookId = bookId;
    }
}
