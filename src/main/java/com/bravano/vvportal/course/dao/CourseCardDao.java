/*
 * Declares two single-record lookups and an insert for course card records.
 */
package com.bravano.vvportal.course.dao;

public interface CourseCardDao {
    CourseCardRecord find(int recordId, int cardId);

    CourseCardRecord findByCard(int cardId, int courseId);

    void insert(CourseCardRecord record);
}
