/*
 * Declares the reads and writes on per-user course items: one lookup, a per-course list and
 * delete, a batch insert and a state update.
 */
package com.bravano.vvportal.coursecard.data.db;

import com.bravano.vvportal.course.dao.CourseItem;

import java.util.List;

public interface CourseItemSyncDao {
    CourseItem find(int courseId, int userId, int cardId, int itemId);

    List<CourseItem> findByCourse(int courseId, int userId);

    void deleteByCourse(int courseId, int userId);

    void insertAll(List<CourseItem> items);

    void updateState(int itemId, int state);
}
