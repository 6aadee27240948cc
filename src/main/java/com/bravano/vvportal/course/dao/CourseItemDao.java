/*
 * Declares deleting item references by group and library, and inserting a list of them.
 */
package com.bravano.vvportal.course.dao;

import com.bravano.vvportal.coursecard.data.db.CourseItemRef;

import java.util.List;

public interface CourseItemDao {
    void deleteByGroupAndLibrary(int groupId, int libraryId);

    void insertAll(List<CourseItemRef> items);
}
