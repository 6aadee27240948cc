/*
 * Reads all search history and the hot words, saves one history entry, and deletes entries by id
 * or all at once.
 */
package com.bravano.vvportal.dict.main.data.dao;

import com.bravano.vvportal.dict.main.data.bean.HotWord;
import com.bravano.vvportal.dict.main.data.bean.SearchHistory;

import java.util.List;

public interface SearchHistoryDao {

    List<SearchHistory> getAllHistory();

    List<HotWord> getHotWords();

    void saveHistory(SearchHistory history);

    void deleteById(int id);

    void deleteAll();
}
