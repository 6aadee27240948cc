/*
 * Declares reads for one classroom, deletes across many classrooms, and batch inserts of
 * class–book links.
 */
package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.model2.RelClassBook;

import java.util.List;

public interface ClassBookDao {
   void deleteByClassroomIds(List<Integer> ids);

   List<RelClassBook> findByClassroomId(int classroomId);

   void insertAll(List<RelClassBook> list);
}
