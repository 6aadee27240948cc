/*
 * Runs dictionary searches against the content database for a SearchRequest and turns the rows
 * into SearchResponse objects; it also reads and writes search history in the main database.
 * search is the single entry point: sequential requests go to searchByCategory, others to
 * searchDispatch, which picks an example, headword, phrase or entry search from the request's
 * flags. Each path queries DictSearchDao inside the request's min/max XId range, removes
 * duplicates, drops items the caller already holds, and fills display spans through
 * DictResultHelper. The request's cancellation flag is checked between steps, and any step that
 * sees it set returns null instead of a partial result.
 */
package com.bravano.vvportal.dict.search.query;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.blankj.utilcode.util.CollectionUtils;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.dict.DictResultHelper;
import com.bravano.vvportal.dict.content.DatabaseDictContent;
import com.bravano.vvportal.dict.content.dao.DictSearchDao;
import com.bravano.vvportal.dict.main.data.DatabaseDictMain;
import com.bravano.vvportal.dict.main.data.bean.SearchHistory;
import com.bravano.vvportal.dict.search.result.SearchRequest;
import com.bravano.vvportal.dict.search.result.SearchResponse;
import com.bravano.vvportal.dict.search.result2.IndexRef;
import com.bravano.vvportal.dict.search.result2.IndexedSearchResult;
import com.bravano.vvportal.dict.search.result2.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton whose only field is the instance itself; every method fetches its DAO
 * from the database singletons on each call.
 */
public class SearchRepository {
    private SearchRepository() {}

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private volatile static SearchRepository instance;

    public static SearchRepository getInstance() {
        // The outer null check avoids locking once the instance exists; the inner one, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (SearchRepository.class) {
                if (instance == null) {
                    instance = new SearchRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 搜索
     */
    public SearchResponse search(SearchRequest request, List<SearchResult> inputWordResult, List<IndexRef> inputWordResultRef, List<String> exampleRefIdList) {
        // Returns null when the request is cancelled, and also when none of the request's search
        // flags selects a branch. inputWordResult, inputWordResultRef and exampleRefIdList are
        // items the caller already has; they are only read here, to leave those items out of the
        // new response.
        DictSearchDao dictSearchDao = DatabaseDictContent.getInstance(BaseApplication.instance).dictSearchDao();
        SearchResponse searchResult = null;

        if (request.isCancelled()) return null;

        if (request.isSequentialSearch()) {
            //针对顺查
            searchResult = searchByCategory(request, inputWordResult, exampleRefIdList, dictSearchDao);
            if (request.isCancelled()) return null;
        } else {
            searchResult = searchDispatch(request, inputWordResult, inputWordResultRef, exampleRefIdList, dictSearchDao);
            if (request.isCancelled()) return null;
        }

        return searchResult;
    }

    /**
     * 例句搜索
     */
    private SearchResponse searchExamples(SearchRequest request, DictSearchDao dictSearchDao, String searchWord) {
        // The condition string from the request is appended into the SQL text as given, while the
        // XId bounds are bound as the two ? parameters. The column aliases reshape each tExample
        // row into the SearchResult columns the DAO maps, with type fixed to 4, the value
        // SearchResult uses for example sentences.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ")
                .append("XId, ")
                .append("wordValue, ")
                .append("translationValue, ")
                .append("showWordValue AS value, ")
                .append("4 AS type, ")
                .append("offsetXId, ")
                .append("entryXId, ")
                .append("refId, ")
                .append("'' AS prtId ")
                .append("FROM tExample WHERE ")
                .append(searchWord)
                .append(" AND XId >= ? AND XId <= ?");

        SimpleSQLiteQuery query = new SimpleSQLiteQuery(sb.toString(), new Integer[]{request.getMinXId(), request.getMaxXId()});
        List<SearchResult> sentenceResultList = dictSearchDao.searchByQuery(query);

        if (request.isCancelled()) return null;

        // Every example row gets spans; no duplicate filtering happens here, and the response
        // carries neither IndexRefs nor refIds.
        applyDetails(sentenceResultList, request);
        return new SearchResponse(sentenceResultList, null, null);
    }

    /**
     * 条目搜索
     */
    private SearchResponse searchEntries(SearchRequest request, DictSearchDao dictSearchDao, String searchWord, List<SearchResult> inputWordResult) {
        // Search types 1 and 2 match against words, and any other type matches against meanings.
        // The rows are then reduced by dedupeResults, which compares offsetXId and entryXId rather
        // than using equals.
        List<SearchResult> list;

        int searchTypeValue = request.getSearchType();
        if (searchTypeValue == 1 || searchTypeValue == 2) {
            list = dictSearchDao.searchWords(request.getMinXId(), request.getMaxXId(), searchWord);
        } else {
            list = dictSearchDao.searchMeanings(request.getMinXId(), request.getMaxXId(), searchWord);
        }

        if (request.isCancelled()) return null;

        return dedupeResults(request, list, inputWordResult);
    }

    /**
     * 条目索引类型搜索
     */
    private SearchResponse searchByMode(SearchRequest request, DictSearchDao dictSearchDao, String searchWord, List<SearchResult> inputWordResult, List<IndexRef> inputWordResultRef) {
        // Types 1 and 2 take the same path: a batch of up to twenty title suggestions is fetched,
        // and every row becomes a result with an IndexRef. Any other type runs a fuzzy query,
        // drops duplicates by equals, then drops rows already in inputWordResult.
        SearchResponse searchResult = null;
        List<SearchResult> suggestList;

        int searchTypeValue = request.getSearchType();
        switch (searchTypeValue) {
            case 1:
                //搜索清单完全匹配
                suggestList = fetchSuggestions(request, inputWordResultRef, dictSearchDao, searchWord);
                if (request.isCancelled()) return null;

                searchResult = collectResults(request, suggestList);
                if (request.isCancelled()) return null;

                break;
            case 2:
                if (request.isCancelled()) return null;
                //搜索清单完全匹配
                suggestList = fetchSuggestions(request, inputWordResultRef, dictSearchDao, searchWord);
                if (request.isCancelled()) return null;

                searchResult = collectResults(request, suggestList);
                if (request.isCancelled()) return null;

                break;
            default:
                if (request.isCancelled()) return null;
                List<SearchResult> rawList = dictSearchDao.searchFuzzy(request.getMinXId(), request.getMaxXId(), searchWord);
                if (request.isCancelled()) return null;

                //去重
                rawList = distinctResults(request, rawList);
                if (request.isCancelled()) return null;

                searchResult = collectWithExclusion(request, rawList, inputWordResult);
                if (request.isCancelled()) return null;

                break;
        }
        return searchResult;
    }

    /**
     * 分类查找
     */
    private SearchResponse searchByCategory(SearchRequest request, List<SearchResult> inputWordResult, List<String> exampleRefIdList, DictSearchDao dictSearchDao) {
        // Sequential searches always use the raw input word and one query chosen by flag. If none
        // of the headword, phrase or example flags is set, the result stays null. In the headword
        // branch, collectWithExclusion builds no IndexRefs, because it skips them for sequential
        // requests.
        String searchWord = request.getInputWord();
        SearchResponse searchResult = null;

        if (request.isHeadwordSearch()) {
            List<SearchResult> rawList = dictSearchDao.searchIndexes(request.getMinXId(), request.getMaxXId(), searchWord);
            if (request.isCancelled()) return null;

            //去重
            rawList = distinctResults(request, rawList);
            if (request.isCancelled()) return null;

            searchResult = collectWithExclusion(request, rawList, inputWordResult);
        } else if (request.isPhraseSearch()) {
            List<IndexedSearchResult> indexedSearchResultList = dictSearchDao.searchPhraseItems(request.getMinXId(), request.getMaxXId(), searchWord);
            if (request.isCancelled()) return null;

            //去重并收集refId
            searchResult = collectRefs(request, indexedSearchResultList, exampleRefIdList);
        } else if (request.isExampleSearch()) {
            //搜索例句
            List<SearchResult> sentenceResultList = dictSearchDao.searchSentences(request.getMinXId(), request.getMaxXId(), searchWord);
            if (request.isCancelled()) return null;

            applyDetails(sentenceResultList, request);
            searchResult = new SearchResponse(sentenceResultList, null, null);
        }

        return searchResult;
    }

    /**
     * 搜索分发
     */
    private SearchResponse searchDispatch(SearchRequest request, List<SearchResult> inputWordResult, List<IndexRef> inputWordResultRef, List<String> exampleRefIdList, DictSearchDao dictSearchDao) {
        // Example searches use a SQL condition from the request, the exact one when isExactMatch
        // is set; every other kind uses the word chosen by pickSearchWord. The flags are tested in
        // the order example, headword, phrase, entry, so the first one set wins, and with none set
        // the result is null.
        SearchResponse searchResult = null;

        if (request.isExampleSearch()) {
            //搜索例句
            String searchWord;
            if (request.isExactMatch()) {
                searchWord = request.getExactExampleCondition();
            } else {
                searchWord = request.getExampleCondition();
            }
            if (request.isCancelled()) return null;

            searchResult = searchExamples(request, dictSearchDao, searchWord);
        } else {
            // Can be null when no word source is enabled on the request, and it is then passed on
            // unchanged.
            String searchWord = pickSearchWord(request);

            if (request.isHeadwordSearch()) {
                //搜索主词条
                searchResult = searchByMode(request, dictSearchDao, searchWord, inputWordResult, inputWordResultRef);
            } else {
                if (request.isPhraseSearch()) {
                    //搜索例句，短语用到的词干
                    searchResult = searchRefs(request, dictSearchDao, searchWord, exampleRefIdList);
                } else {
                    if (request.isEntrySearch()) {
                        //搜索主词条
                        searchResult = searchEntries(request, dictSearchDao, searchWord, inputWordResult);
                    }
                }
            }
        }

        return searchResult;
    }

    /**
     * 选择对应的搜索词
     */
    private String pickSearchWord(SearchRequest request) {
        // The order of priority is input word, then variant word, then converted word, and the
        // first enabled source is used. Returns null for example searches, which take a condition
        // from the request instead, and also when no source is enabled.
        String searchWord = null;
        if (!request.isExampleSearch()) {
            if (request.useInputWord()) {
                searchWord = request.getInputWord();
            } else {
                if (request.useVariantWord()) {
                    searchWord = request.getVariantWord();
                } else {
                    if (request.useConvertedWord()) {
                        searchWord = request.getConvertedWord();
                    }
                }
            }
        }
        return searchWord;
    }

    /**
     * 列表去重
     */
    private List<IndexRef> distinctItems(SearchRequest request, List<IndexRef> res) {
        // Keeps the first occurrence of each IndexRef, as judged by IndexRef.equals, and preserves
        // query order. The contains check makes this quadratic in the list size.
        List<IndexRef> indexRefList = new ArrayList<>();
        for (IndexRef k : res) {
            if (request.isCancelled()) return null;
            if (!indexRefList.contains(k)) {
                indexRefList.add(k);
            }
        }
        return indexRefList;
    }

    /**
     * 推荐单词搜索，每次最多取前20条
     */
    private List<SearchResult> fetchSuggestions(SearchRequest request, List<IndexRef> totalRes, DictSearchDao dictSearchDao, String searchWord) {
        // Suggestions are computed once per request. The title query runs only while the request's
        // suggestion list is null or empty, and its deduplicated result minus the refs in totalRes
        // is stored on the request. Each call then consumes the next batch of at most twenty.
        if (CollectionUtils.isEmpty(request.getSuggestions())) {
            List<IndexRef> rawList = dictSearchDao.searchTitles(request.getMinXId(), request.getMaxXId(), searchWord);
            if (request.isCancelled()) return null;

            //去重
            List<IndexRef> nodupList = distinctItems(request, rawList);
            if (request.isCancelled()) return null;

            //过滤之前已用到的索引
            List<IndexRef> suggestList = excludeItems(request, nodupList, totalRes);
            if (request.isCancelled()) return null;

            request.setSuggestions(suggestList);
        }

        //取出本次要查询的推荐条目
        List<IndexRef> suggestions = request.getSuggestions();
        List<Integer> inflectionIds = new ArrayList<>();
        List<Integer> indexIds = new ArrayList<>();
        // With 45 stored suggestions, to is 20 and entries 0 to 19 are sent; with 7, all 7 are
        // sent.
        int to = Math.min(suggestions.size(), 20);

        if (request.isCancelled()) return null;
        List<IndexRef> subList = suggestions.subList(0, to);
        for (IndexRef entry : subList) {
            if (request.isCancelled()) return null;

            int type = entry.getType();
            Integer index = entry.getXId();
            // Refs of type 1 are looked up through a separate inflection id list, and all other
            // types go to indexIds; both lists go to a single searchByIds call.
            if (type == 1) {
                inflectionIds.add(index);
            } else {
                indexIds.add(index);
            }
        }
        if (request.isCancelled()) return null;
        List<SearchResult> list = dictSearchDao.searchByIds(indexIds, inflectionIds);
        if (request.isCancelled()) return null;
        // Clearing the subList view removes the sent entries from the list getSuggestions
        // returned, so 45 entries leave 25 for the next call; once that list is empty, the next
        // call re-runs the title query. This happens only after the query, so a call cancelled
        // earlier leaves its batch in place.
        subList.clear();
        return list;
    }

    /**
     * 与列表取差集
     */
    private List<IndexRef> excludeItems(SearchRequest request, List<IndexRef> res, List<IndexRef> ref) {
        // Keeps the elements of res that ref does not contain, in order, using IndexRef.equals; a
        // null or empty ref keeps them all.
        List<IndexRef> indexRefList = new ArrayList<>();
        for (IndexRef k : res) {
            if (request.isCancelled()) return null;
            if (CollectionUtils.isEmpty(ref) || !ref.contains(k)) {
                indexRefList.add(k);
            }
        }
        return indexRefList;
    }

    /**
     * 收集详情
     */
    private void applyDetails(List<SearchResult> list, SearchRequest request) {
        // Builds spans on each item in place from the request's input word; list must not be null.
        for (SearchResult item : list) {
            DictResultHelper.buildResultSpans(request.getInputWord(), item, request);
        }
    }

    /**
     * 收集例句，短语用到的词干
     */
    private SearchResponse searchRefs(SearchRequest request, DictSearchDao dictSearchDao, String searchWord, List<String> exampleRefIdList) {
        // Types 1 and 2 query phrases and other types query examples. Both queries return
        // IndexedSearchResult rows, which collectRefs filters against the refIds the caller
        // already holds.
        List<IndexedSearchResult> indexedSearchResultList;

        int searchType = request.getSearchType();
        if (searchType == 1 || searchType == 2) {
            indexedSearchResultList = dictSearchDao.searchPhrases(request.getMinXId(), request.getMaxXId(), searchWord);
        } else {
            indexedSearchResultList = dictSearchDao.searchExamples(request.getMinXId(), request.getMaxXId(), searchWord);
        }

        if (request.isCancelled()) return null;

        return collectRefs(request, indexedSearchResultList, exampleRefIdList);
    }

    /////////////////////////////////////////////////////////////////////
    // 辅助方法

    /**
     * 搜索包含结果收集
     */
    private SearchResponse collectWithExclusion(SearchRequest request, List<SearchResult> rawList, List<SearchResult> inputWordResult) {
        // contains relies on SearchResult.equals, so a row is dropped when the caller already
        // holds one with the same type and offsetXId, even if other fields differ. A null or empty
        // inputWordResult drops nothing.
        List<SearchResult> searchResultList = new ArrayList<>();
        List<IndexRef> indexRefList = new ArrayList<>();
        for (SearchResult result : rawList) {
            if (request.isCancelled()) return null;

            //过滤之前的结果
            if (CollectionUtils.isEmpty(inputWordResult) || !inputWordResult.contains(result)) {
                //搜索包含结果
                DictResultHelper.buildResultSpans(request.getInputWord(), result, request);

                searchResultList.add(result);

                // In sequential search no IndexRefs are collected, so the response's ref list is
                // empty rather than null.
                if (!request.isSequentialSearch()) {
                    IndexRef indexRef = new IndexRef(result.getIndexXId(), result.getType(), result.getOffsetXId());
                    indexRefList.add(indexRef);
                }
            }
        }
        return new SearchResponse(searchResultList, indexRefList, null);
    }

    /**
     * 列表去重
     */
    private List<SearchResult> distinctResults(SearchRequest request, List<SearchResult> rawList) {
        // A null rawList yields an empty list rather than null; otherwise the first row of each
        // group that is equal by type and offsetXId is kept, in query order.
        List<SearchResult> searchResultList = new ArrayList<>();
        if (rawList != null) {
            for (SearchResult s : rawList) {
                if (request.isCancelled()) return null;

                //避免重复收集
                if (!searchResultList.contains(s)) {
                    searchResultList.add(s);
                }
            }
        }

        return searchResultList;
    }

    /**
     * 列表元素赋值
     */
    private SearchResponse collectResults(SearchRequest request, List<SearchResult> suggestResult) {

        // Unlike collectWithExclusion, this filters nothing. Every suggested row gets spans and a
        // matching IndexRef built from its indexXId, type and offsetXId. suggestResult must not be
        // null.
        List<SearchResult> searchResultList = new ArrayList<>();
        List<IndexRef> indexRefList = new ArrayList<>();

        for (SearchResult sr : suggestResult) {
            if (request.isCancelled()) return null;

            DictResultHelper.buildResultSpans(request.getInputWord(), sr, request);
            searchResultList.add(sr);
            indexRefList.add(new IndexRef(sr.getIndexXId(), sr.getType(), sr.getOffsetXId()));
        }
        return new SearchResponse(searchResultList, indexRefList, null);
    }

    /**
     * 短语例句索引去重
     */
    private SearchResponse collectRefs(SearchRequest request, List<IndexedSearchResult> list, List<String> exampleRefIdList) {
        // Works in two passes. First, duplicates are removed with IndexedSearchResult.equals,
        // which also compares refId. Then rows whose refId is already in exampleRefIdList are
        // dropped, and the refIds of the kept rows go into the response's third slot. A null list
        // gives an empty response; exampleRefIdList must be non-null whenever list has rows.
        List<SearchResult> searchResultList = new ArrayList<>();
        List<IndexedSearchResult> indexRefList = new ArrayList<>();
        List<String> refIdList = new ArrayList<>();

        if (list != null) {
            for (IndexedSearchResult result : list) {
                if (request.isCancelled()) return null;

                if (!indexRefList.contains(result)) indexRefList.add(result);
            }

            if (request.isCancelled()) return null;

            for (SearchResult result : indexRefList) {
                if (request.isCancelled()) return null;

                if (!exampleRefIdList.contains(result.getRefId())) {
                    //搜索短语
                    DictResultHelper.buildResultSpans(request.getInputWord(), result, request);

                    searchResultList.add(result);
                    refIdList.add(result.getRefId());
                }
            }
        }
        return new SearchResponse(searchResultList, null, refIdList);
    }

    /**
     * Deduplicates by isSameOffset (same offsetXId and entryXId) rather than by equals, keeping
     * the first row of each pair, then drops rows matching any entry of inputWordResult. For
     * example, rows with (offset, entry) pairs (5,1), (5,1) and (5,2) reduce to (5,1) and (5,2);
     * if inputWordResult holds (5,2), only (5,1) gets spans and is returned.
     */
    private SearchResponse dedupeResults(SearchRequest request, List<SearchResult> list, List<SearchResult> inputWordResult) {
        if (inputWordResult == null) inputWordResult = new ArrayList<>();
        List<SearchResult> indexRefList = new ArrayList<>();
        List<SearchResult> searchResultList = new ArrayList<>();

        //列表去重
        if (list != null) {
            for (SearchResult result : list) {
                if (request.isCancelled()) return null;
                boolean hasSame = false;
                for (SearchResult indexRef : indexRefList) {
                    if (indexRef.isSameOffset(result)) {
                        hasSame = true;
                        break;
                    }
                }
                if (!hasSame) {
                    indexRefList.add(result);
                }
            }
            if (request.isCancelled()) return null;
            for (SearchResult indexRef : indexRefList) {

                if (request.isCancelled()) return null;

                boolean notInSuggestion = true;
                for (SearchResult sr : inputWordResult) {
                    if (sr.isSameOffset(indexRef)) {
                        notInSuggestion = false;
                        break;
                    }
                }
                if (notInSuggestion) {
                    DictResultHelper.buildResultSpans(request.getInputWord(), indexRef, request);
                    searchResultList.add(indexRef);
                }
            }
        }

        return new SearchResponse(searchResultList, null, null);
    }

    /**
     * Deletes every search history record in the main database.
     */
    public void clearHistory() {
        DatabaseDictMain.getInstance(BaseApplication.instance)
                .searchHistoryDao()
                .deleteAll();
    }

    /**
     * Each loaded record is formatted in place, its display text by DictResultHelper and its time
     * by formatTime, before the list is returned.
     */
    public List<SearchHistory> loadHistory() {
        List<SearchHistory> res = DatabaseDictMain.getInstance(BaseApplication.instance)
                .searchHistoryDao()
                .getAllHistory();
        for (SearchHistory searchHistory : res) {
            DictResultHelper.formatHistory(searchHistory);
            searchHistory.formatTime();
        }
        return res;
    }

    public void saveHistory(SearchHistory history) {
        DatabaseDictMain.getInstance(BaseApplication.instance)
                .searchHistoryDao()
                .saveHistory(history);
    }

    /**
     * The record to delete is matched by its indexXId alone.
     */
    public void deleteHistory(SearchHistory history) {
        DatabaseDictMain.getInstance(BaseApplication.instance)
                .searchHistoryDao()
                .deleteById(history.getIndexXId());
    }
}
