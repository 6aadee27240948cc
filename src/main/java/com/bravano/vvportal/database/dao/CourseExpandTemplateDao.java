/*
 * Declares bulk insertion of course expand templates and their lookup by template ids.
 */
package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.coursecard.CourseExpandTemplate;

import java.util.List;

public interface CourseExpandTemplateDao {
    void insertAll(List<CourseExpandTemplate> templates);

    List<CourseExpandTemplate> findByTemplateIds(List<Integer> ids);
}
