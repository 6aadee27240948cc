package com.bravano.vvportal.dict.content.dao;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.bravano.vvportal.dict.content.bean.HotWordFullData;
import com.bravano.vvportal.dict.fav.FavWord;
import com.bravano.vvportal.dict.main.data.bean.HotWord;
import com.bravano.vvportal.dict.search.result2.IndexRef;
import com.bravano.vvportal.dict.search.result2.IndexedSearchResult;
import com.bravano.vvportal.dict.search.result2.SearchKeywords;
import com.bravano.vvportal.dict.search.result2.SearchResult;

import java.util.List;

/**
 * 离线内容的查询
 */
public interface DictSearchDao {
    List<SearchResult> searchByQuery(SupportSQLiteQuery query);

    List<SearchResult> searchMeanings(int offset, int limit, String keyword);

    List<IndexedSearchResult> searchPhraseItems(int offset, int limit, String keyword);

    List<SearchResult> searchIndexes(int offset, int limit, String keyword);

    List<IndexRef> searchTitles(int offset, int limit, String keyword);

    List<IndexedSearchResult> searchExamples(int offset, int limit, String keyword);

    List<IndexedSearchResult> searchPhrases(int offset, int limit, String keyword);

    HotWordFullData getHotWordFullData(int xId);

    List<HotWord> getHotWordsByIds(List<Integer> ids);

    List<String> getWordValues(int begin_var, int row, List<Integer> ids);

    List<SearchKeywords> searchSuggestions(String query, int offset, int limit);

    List<FavWord> getFavWords(List<String> words);

    List<SearchResult> searchSentences(int offset, int limit, String keyword);

    List<SearchResult> searchByIds(List<Integer> recomEntryXIdList, List<Integer> recomIndexXIdList);

    List<SearchResult> searchWords(int offset, int limit, String keyword);

    List<SearchResult> searchFuzzy(int offset, int limit, String keyword);
}
