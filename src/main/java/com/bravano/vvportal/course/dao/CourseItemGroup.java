/*
 * Plain holder of four integer ids (book, group, record and card), each filled by the constructor.
 */
package com.bravano.vvportal.course.dao;

public class CourseItemGroup {
    public int bookId;
    public int groupId;
    public int recordId;
    public int cardId;

    public CourseItemGroup(int bookId, int groupId, int recordId, int cardId) {
        this.bookId = bookId;
        this.groupId = groupId;
        this.recordId = recordId;
        this.cardId = cardId;
    }
}
