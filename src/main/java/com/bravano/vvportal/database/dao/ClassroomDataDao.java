/*
 * Declares lookup of classroom data by group ids and bulk insertion.
 */
package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.model2.ClassroomData;

import java.util.List;

public interface ClassroomDataDao {
    List<ClassroomData> findByGroupIds(List<Integer> groupIds);

    void insertAll(List<ClassroomData> classrooms);
}
