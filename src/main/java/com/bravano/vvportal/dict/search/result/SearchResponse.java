/*
 * Bundles one search's result entries, index reference hints and keyword strings into one object.
 * The constructor stores the three list references as passed, and the getters hand back those same
 * lists.
 */
package com.bravano.vvportal.dict.search.result;

import com.bravano.vvportal.dict.search.result2.IndexRef;
import com.bravano.vvportal.dict.search.result2.SearchResult;

import java.util.List;

public class SearchResponse {
    private List<SearchResult> entries;
    private List<IndexRef> hints;
    private List<String> keywords;

    public SearchResponse(List<SearchResult> entries, List<IndexRef> hints, List<String> keywords) {
        this.entries = entries;
        this.hints = hints;
        this.keywords = keywords;
    }

    public List<IndexRef> getHints() {
        return hints;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public List<SearchResult> getEntries() {
        return entries;
    }
}
