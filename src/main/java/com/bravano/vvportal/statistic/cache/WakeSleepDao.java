/*
 * Access operations for cached wake and sleep rows: add one, read all, delete all.
 */
package com.bravano.vvportal.statistic.cache;

import java.util.List;

public interface WakeSleepDao {
    void clear();

    void insert(WakeSleepRecord record);

    List<WakeSleepRecord> getAll();
}
