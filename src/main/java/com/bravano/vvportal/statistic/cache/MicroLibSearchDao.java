/*
 * Declares clearing, single-record insertion and full listing of micro library search records.
 */
package com.bravano.vvportal.statistic.cache;

import java.util.List;

public interface MicroLibSearchDao {
    public void clear();

    public void insert(MicroLibSearchRecord record);

    public List<MicroLibSearchRecord> getAll();
}
