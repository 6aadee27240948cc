/*
 * Declares the search and lookup operations over dictionary content. The interface only fixes
 * signatures, so range inclusiveness and result order depend on the implementation. Ten methods
 * take a minXId and maxXId range plus a keyword, and they return SearchResult,
 * IndexedSearchResult, IndexRef or SearchKeywords lists. The others fetch hot-word data, hot
 * words, favourite words, word values or results by id lists. searchByQuery runs a
 * SupportSQLiteQuery that the caller has already built.
 */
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

    List<SearchResult> searchMeanings(int minXId, int maxXId, String keyword);

    List<IndexedSearchResult> searchPhraseItems(int minXId, int maxXId, String keyword);

    List<SearchResult> searchIndexes(int minXId, int maxXId, String keyword);

    List<IndexRef> searchTitles(int minXId, int maxXId, String keyword);

    List<IndexedSearchResult> searchExamples(int minXId, int maxXId, String keyword);

    List<IndexedSearchResult> searchPhrases(int minXId, int maxXId, String keyword);

    HotWordFullData getHotWordFullData(int offsetXId);

    List<HotWord> getHotWordsByIds(List<Integer> ids);

    /**
     * The range comes first here, followed by the list of offsetXIds to resolve.
     */
    List<String> getWordValues(int minXId, int maxXId, List<Integer> offsetXIds);

    /**
     * The argument order differs from the other keyword searches: the word comes first and the
     * minXId and maxXId range follows it.
     */
    List<SearchKeywords> searchSuggestions(String word, int minXId, int maxXId);

    List<FavWord> getFavWords(List<String> words);

    List<SearchResult> searchSentences(int minXId, int maxXId, String keyword);

    /**
     * Takes two separate id lists: one of index ids and one of inflection ids.
     */
    List<SearchResult> searchByIds(List<Integer> indexIds, List<Integer> inflectionIds);

    List<SearchResult> searchWords(int minXId, int maxXId, String keyword);

    List<SearchResult> searchFuzzy(int minXId, int maxXId, String keyword);
}
