/*
 * Declares lookup of ad records by a list of ids and bulk insertion.
 */
package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.database.entity.BookAd;

import java.util.List;

public interface BookAdDao {
    List<BookAd> findByIds(List<Integer> ids);

    void insertAll(List<BookAd> ads);
}
