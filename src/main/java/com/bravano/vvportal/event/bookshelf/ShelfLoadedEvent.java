/*
 * Bundles a flag with two lists, shelf sessions and recommended books, fixed at construction. The
 * lists are stored as passed, so changes made through the caller's references show here too.
 */
package com.bravano.vvportal.event.bookshelf;

import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.model2.ReadSession;

import java.util.ArrayList;

public class ShelfLoadedEvent {

    public final boolean isBack;

    public final ArrayList<ReadSession> shelf;

    public final ArrayList<Book> recommends;

    public ShelfLoadedEvent(boolean isBack, ArrayList<ReadSession> shelf, ArrayList<Book> recommends) {
        this.isBack = isBack;
        this.shelf = shelf;
        this.recommends = recommends;
    }
}
