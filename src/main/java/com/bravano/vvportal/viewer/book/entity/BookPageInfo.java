/*
 * Mutable page position of a book: a page index and a landscape page index, with the book id and
 * book type.
 */
package com.bravano.vvportal.viewer.book.entity;

public class BookPageInfo {

    public int pageIndex;

    public int landscapePageIndex;

    public int bookId;

    public int bookType;
}
