package com.bravano.vvportal.statistic.cache;

import java.util.List;

/**
 * Declares reading all, clearing and inserting SetToken records.
 */
public interface SetTokenDao {

    List<SetToken> getAll();

    void clear();

    void insert(SetToken record);
}
