/*
 * Declares reading all, clearing and inserting media click records.
 */
package com.bravano.vvportal.statistic.cache;

import java.util.List;

public interface ClickMediaRecordDao {

    List<ClickMediaRecord> getAll();

    void clear();

    void insert(ClickMediaRecord clickMediaRecord);
}
