/*
 * Declares bulk insertion of classroom books; no read method is defined.
 */
package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.model2.ClassroomBook;

import java.util.List;

public interface ClassroomBookDao {
    void insertAll(List<ClassroomBook> books);
}
