package com.bravano.vvportal.course.dao;

import java.util.List;

public interface CourseItemGroupDao {
    void insertItems(CourseItemGroup... items);

    List<CourseItemGroup> queryByGroup(int groupId, int libraryId);

    void deleteByGroupAndLibrary(int groupId, int libraryId);
}
