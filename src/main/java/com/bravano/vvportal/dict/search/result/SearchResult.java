package com.bravano.vvportal.dict.search.result;

import com.bravano.vvportal.dict.search.result2.IndexRef;
import com.bravano.vvportal.dict.search.result.item.SearchEntry;

import java.util.List;

public class SearchResult {
    private List<SearchEntry> entries;
    private List<IndexRef> hints;
    private List<String> keywords;

    public SearchResult(List<SearchEntry> entries, List<IndexRef> hints, List<String> keywords) {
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

    public List<SearchEntry> getEntries() {
        return entries;
    }
}
