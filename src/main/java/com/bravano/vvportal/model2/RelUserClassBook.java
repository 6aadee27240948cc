/*
 * Plain record that ties a user, a book, the book's company and a classroom together in one row,
 * with no id field of its own.
 */
package com.bravano.vvportal.model2;

public class RelUserClassBook {
    public int userId;
    public int bookId;
    public int bookCompanyId;
    public int classroomId;

    public RelUserClassBook(int userId, int bookId, int bookCompanyId, int classroomId) {
        this.userId = userId;
        this.bookId = bookId;
        this.bookCompanyId = bookCompanyId;
        this.classroomId = classroomId;
    }
}
