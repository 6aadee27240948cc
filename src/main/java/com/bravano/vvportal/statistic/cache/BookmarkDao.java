/*
 * Declares clearing, single-record insertion and full listing of bookmark records.
 */
package com.bravano.vvportal.statistic.cache;

import java.util.List;

public interface BookmarkDao {
    public void clear();

    public void insert(BookmarkRecord record);

    public List<BookmarkRecord> getAll();
}
