package com.bravano.vvportal.statistic.cache;

import java.util.List;

public interface ReadProgressDao {
    public void clear();

    public void insert(ReadProgressRecord record);

    public List<ReadProgressRecord> getAll();
}
