package com.bravano.vvportal.course.dao;

import com.bravano.vvportal.coursecard.data.db.CourseItemRef;

import java.util.List;

public interface CourseItemDao {
    void deleteByBookAndUser(int book_id, int user_id);

    void insertAll(List<CourseItemRef> items);
}
