/*
 * Plain record that links a classroom to a book and the book's company, with a separate _id field
 * the constructor leaves at 0.
 */
package com.bravano.vvportal.model2;

public class RelClassBook {
    public int _id;
    public int classroomId;
    public int bookId;
    public int bookCompanyId;

    public RelClassBook(int classroomId, int bookId, int bookCompanyId) {
        this.classroomId = classroomId;
        this.bookId = bookId;
        this.bookCompanyId = bookCompanyId;
    }
}
