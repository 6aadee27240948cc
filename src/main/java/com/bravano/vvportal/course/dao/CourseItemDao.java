package com.bravano.vvportal.course.dao;

import java.util.List;

public interface CourseItemDao {
    void deleteByBookAndUser(int book_id, int user_id);

    void insertAll(List<CourseItem2> items);
}
