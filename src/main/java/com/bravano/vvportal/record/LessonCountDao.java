/*
 * Write contract for a member's lesson count in one course.
 */
package com.bravano.vvportal.record;

public interface LessonCountDao {
    void updateLessonCount(int count, int memberId, int courseId);
}
