/*
 * Plain holder of a star count for one lesson, keyed by book, user, exam, library and lesson ids,
 * all set by the constructor.
 */
package com.bravano.vvportal.course.dao;

public class LessonStar {
    public int bookId;
    public int userId;
    public int examId;
    public int libId;
    public int lessonId;
    public int starCount;

    public LessonStar(int bookId, int userId, int examId, int libId, int lessonId, int starCount) {
        this.bookId = bookId;
        this.userId = userId;
        this.examId = examId;
        this.libId = libId;
        this.lessonId = lessonId;
        this.starCount = starCount;
    }
}
