/*
 * Storage contract for add-to-shelf statistic records: insert, read all, clear.
 */
package com.bravano.vvportal.statistic.cache;

import java.util.List;

public interface AddShelfDao {
    void clear();

    void insert(AddShelfRecord record);

    List<AddShelfRecord> getAll();
}
