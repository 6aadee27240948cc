package com.bravano.vvportal.dict.content.dao;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.bravano.vvportal.dict.content.bean.HotWordFullData;
import com.bravano.vvportal.dict.fav.EntryLocation;
import com.bravano.vvportal.dict.main.data.bean.HotWord;
import com.bravano.vvportal.dict.search.result2.IndexedSearchResult;
import com.bravano.vvportal.dict.search.result2.SearchKeywords;
import com.bravano.vvportal.dict.search.result2.SearchResult;
import com.bravano.vvportal.dict.search.data.bean.SentenceSearchResult;

import java.util.List;

/**
 * 离线内容的查询
 */
public interface DictSearchDao {
    List<SearchResult> searchByQuery(SupportSQLiteQuery query);

    List<SearchResult> searchMeanings(int offset, int limit, String keyword);

    List<SearchResult> searchPhraseItems(int offset, int limit, String keyword);

    List<SearchResult> searchIndexes(int offset, int limit, String keyword);

    List<SearchResult> searchTitles(int offset, int limit, String keyword);

    List<IndexedSearchResult> searchExamples(int offset, int limit, String keyword);

    List<IndexedSearchResult> searchIndexedMeanings(int offset, int limit, String keyword);

    List<IndexedSearchResult> searchPhrases(int offset, int limit, String keyword);

    HotWordFullData getHotWordFullData(int xId);

    List<HotWord> getHotWordsByIds(List<Integer> ids);

    List<SearchResult> searchByKey(int begin_var, int row, String keyword);

    List<String> getWordValues(int begin_var, int row, List<Integer> ids);

    List<SearchKeywords> searchSuggestions(String query, int offset, int limit);

    List<EntryLocation> getFavWords(List<String> words);

    List<SentenceSearchResult> searchSentences(int offset, int limit, String keyword);

    List<SearchResult> searchByIds(List<Integer> recomEntryXIdList, List<Integer> recomIndexXIdList);
}
