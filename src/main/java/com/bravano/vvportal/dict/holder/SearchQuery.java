/*
 * Represents a search query in one of two forms. The no-argument constructor means any query, with
 * any set to true and text left null. The text constructor sets any to false and stores the given
 * text.
 */
package com.bravano.vvportal.dict.holder;

public class SearchQuery {
    private boolean any;
    private String text;

    public SearchQuery() {
        any = true;
    }

    public SearchQuery(String text) {
        any = false;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isAny() {
        return any;
    }
}
