/*
 * Access operations for cached ClickAudio rows: add one, read all, delete all.
 */
package com.bravano.vvportal.statistic.cache;

import java.util.List;

public interface ClickAudioDao {

    public void clear();

    public void insert(ClickAudio record);

    public List<ClickAudio> getAll();
}
