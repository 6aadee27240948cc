/*
 * Declares, for one user, clearing all book links, finding or removing one by bookId and
 * bookCompanyId, and inserting a single link.
 */
package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.model2.RelUserClassBook;

public interface UserClassBookDao {
   void deleteByUserId(int userId);

   void deleteByUserAndBookAndCompany(int userId, int bookId, int bookCompanyId);

   RelUserClassBook findByUserAndBookAndCompany(int userId, int bookId, int bookCompanyId);

   void insert(RelUserClassBook item);
}
