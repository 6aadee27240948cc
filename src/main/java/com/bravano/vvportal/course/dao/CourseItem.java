/*
 * Holds one item's state for a given user, course, card and record; CourseItemSyncDao_Impl stores
 * it as a row of the course_item table.
 */
package com.bravano.vvportal.course.dao;

public class CourseItem {
    public int recordId;
    public int cardId;
    public int itemId;
    public int courseId;
    public int userId;
    public int state;

    public CourseItem(int recordId, int cardId, int itemId, int courseId, int userId, int state) {
        this.recordId = recordId;
        this.cardId = cardId;
        this.itemId = itemId;
        this.courseId = courseId;
        this.userId = userId;
        this.state = state;
    }
}
