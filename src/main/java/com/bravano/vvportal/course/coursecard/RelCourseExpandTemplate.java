/*
 * Holds a book, classroom and template id link; the constructor sets every field except _id, which
 * stays 0.
 */
package com.bravano.vvportal.course.coursecard;

public class RelCourseExpandTemplate {
    public int _id;
    public int bookId;
    public int classroomId;
    public int templateId;

    public RelCourseExpandTemplate(int bookId, int classroomId, int templateId) {
        this.bookId = bookId;
        this.classroomId = classroomId;
        this.templateId = templateId;
    }
}
