/*
 * Declares per-user class links: read all, delete all, and insert a batch.
 */
package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.model2.RelUserClass;

import java.util.List;

public interface UserClassDao {
   void deleteByUserId(int userId);

   void insertAll(List<RelUserClass> list);

   List<RelUserClass> findByUserId(int userId);
}
