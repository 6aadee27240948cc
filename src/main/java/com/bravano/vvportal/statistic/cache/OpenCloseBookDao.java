/*
 * Access operations for cached open and close rows; StatisticService inserts into, reads and
 * clears them around each upload.
 */
package com.bravano.vvportal.statistic.cache;

import java.util.List;

public interface OpenCloseBookDao {
    public void clear();

    public void insert(OpenCloseBookRecord record);

    public List<OpenCloseBookRecord> getAll();
}
