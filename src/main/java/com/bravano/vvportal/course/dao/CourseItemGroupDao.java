/*
 * Declares the storage operations for CourseItemGroup rows keyed by book and group: insert, query
 * and delete.
 */
package com.bravano.vvportal.course.dao;

import java.util.List;

public interface CourseItemGroupDao {
    void insertItems(CourseItemGroup... items);

    List<CourseItemGroup> queryByGroup(int bookId, int groupId);

    void deleteByBookAndGroup(int bookId, int groupId);
}
