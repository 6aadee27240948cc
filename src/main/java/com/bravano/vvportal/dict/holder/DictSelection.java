/*
 * Wraps exactly one of four list item kinds: a favourite, a hot word, a search history entry or a
 * search result. Each constructor sets its own source and leaves the other three null, so callers
 * must check which getter returns a value. historyType is derived once at construction and does
 * not change afterwards.
 */
package com.bravano.vvportal.dict.holder;

import com.bravano.vvportal.dict.main.data.bean.DictFavBean;
import com.bravano.vvportal.dict.main.data.bean.HotWord;
import com.bravano.vvportal.dict.main.data.bean.SearchHistory;
import com.bravano.vvportal.dict.search.result2.SearchResult;

/**
 * 不同类型的单词列表的item
 */
public class DictSelection {
    private DictFavBean favBean;
    private HotWord hotWord;
    private SearchHistory history;
    private SearchResult searchItem;
    /**
     * True only when the object is built from a SearchHistory or a SearchResult whose getType()
     * returns 1. The favourite and hot-word constructors always set it to false.
     */
    private boolean historyType;

    public DictSelection(DictFavBean bean) {
        this.favBean = bean;
        this.historyType = false;
    }

    public DictSelection(HotWord hotWord) {
        this.hotWord = hotWord;
        this.historyType = false;
    }

    public DictSelection(SearchHistory history) {
        this.history = history;
        // The argument is dereferenced here, so passing a null history throws a
        // NullPointerException.
        this.historyType = history.getType() == 1;
    }

    public DictSelection(SearchResult searchItem) {
        this.searchItem = searchItem;
        // The same rule applies as for history: a type of 1 marks this item as history, and a null
        // argument throws.
        this.historyType = searchItem.getType() == 1;
    }

    public DictFavBean getFavBean() {
        return favBean;
    }

    public SearchHistory getHistory() {
        return history;
    }

    public HotWord getHotWord() {
        return hotWord;
    }

    public SearchResult getSearchItem() {
        return searchItem;
    }

    public boolean isHistoryType() {
        return historyType;
    }
}
