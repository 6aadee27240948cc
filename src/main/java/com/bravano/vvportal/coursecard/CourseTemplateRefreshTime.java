/*
 * Plain holder pairing a book id and a classroom id with a long time value, all set by the
 * constructor.
 */
package com.bravano.vvportal.coursecard;

public class CourseTemplateRefreshTime {
    public int bookId;
    public int classroomId;
    public long time;

    public CourseTemplateRefreshTime(int bookId, int classroomId, long time) {
        this.bookId = bookId;
        this.classroomId = classroomId;
        this.time = time;
    }
}
