/*
 * Declares reading template ids for a book and classroom pair, deleting that pair's rows, and
 * batch inserting new rows.
 */
package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.course.coursecard.RelCourseExpandTemplate;

import java.util.List;

public abstract interface CourseExpandTemplateRelationDao {
   public abstract void deleteByBookAndClassroom(int bookId, int classroomId);

   public abstract void insertAll(List<RelCourseExpandTemplate> list);

   public abstract List<Integer> templateIds(int bookId, int classroomId);
}
