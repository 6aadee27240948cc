/*
 * Wraps a SearchAdvConfig, passed in at construction, and returns it unchanged from getResult.
 */
package com.bravano.vvportal.dict.holder;

import com.bravano.vvportal.dict.search.result2.SearchAdvConfig;

public class SearchResultHolder {
    private SearchAdvConfig result;

    public SearchResultHolder(SearchAdvConfig resultAdv) {
        this.result = resultAdv;
    }

    public SearchAdvConfig getResult() {
        return result;
    }
}
