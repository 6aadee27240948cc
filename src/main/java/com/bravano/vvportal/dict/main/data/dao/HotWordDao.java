/*
 * Stores hot words, clears them, and fetches a random sample of a given size.
 */
package com.bravano.vvportal.dict.main.data.dao;

import com.bravano.vvportal.dict.main.data.bean.HotWord;

import java.util.List;

public interface HotWordDao {
    List<HotWord> getRandomWords(int count);

    void saveWords(List<HotWord> list);

    void clear();
}
