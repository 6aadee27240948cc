/*
 * Declares reading a user's lesson stars for a book and inserting them in bulk.
 */
package com.bravano.vvportal.course.dao;

import java.util.List;

public interface LessonStarDao {
    List<LessonStar> findByBookAndUser(int book_id, int user_id);

    void insertAll(List<LessonStar> stars);

    void insertAll(LessonStar... stars);
}
