/*
 * Declares reading a group's course items and bulk inserting them.
 */
package com.bravano.vvportal.course.dao;

import java.util.List;

public interface CoursePptItemDao {
    List<CoursePptItem> findByGroupId(int libId, int groupId);

    void insertAll(List<CoursePptItem> courseMediaItemList);
}
