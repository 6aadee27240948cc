/*
 * Declares insert, lookup by book and classroom id, and deletion by book id or of every
 * refresh-time row.
 */
package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.coursecard.CourseTemplateRefreshTime;

public interface CourseTemplateRefreshTimeDao {
    void deleteAll();

    void deleteByBookId(int bookId);

    CourseTemplateRefreshTime findByBookIdAndClassroomId(int bookId, int classroomId);

    void insert(CourseTemplateRefreshTime courseTemplateRefreshTime);
}
