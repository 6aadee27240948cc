/*
 * Declares fetching and saving one exam collect record per book and user.
 */
package com.bravano.vvportal.course.dao;

public interface ExamCollectDao {
    ExamCollect findByBookAndUser(int book_id, int user_id);

    void insert(ExamCollect collect);
}
