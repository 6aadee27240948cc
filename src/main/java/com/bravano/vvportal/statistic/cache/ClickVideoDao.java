package com.bravano.vvportal.statistic.cache;

import java.util.List;

/**
 * Declares reading all, clearing and inserting video click records.
 */
public interface ClickVideoDao {

    List<ClickVideo> getAll();

    void clear();

    void insert(ClickVideo record);
}
