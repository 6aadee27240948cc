/*
 * Declares how ad links for a book are read, deleted and batch inserted, always keyed by bookId
 * and bookCId together.
 */
package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.database.entity.RelBookAd;

import java.util.List;

public abstract interface BookAdRelationDao {
   public abstract List<Integer> findByBookId(int bookId, int bookCId);

   public abstract void deleteByBookId(int bookId, int bookCId);

   public abstract void insertAll(List<RelBookAd> list);
}
