package com.bravano.vvportal.statistic.cache;

import java.util.List;

public interface ReadRecordDao {

    public void clear();

    public void insert(ReadRecord record);

    public List<ReadRecord> getAll();
}
