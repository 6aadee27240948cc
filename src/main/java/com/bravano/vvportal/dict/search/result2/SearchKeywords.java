/*
 * Pairs a position with a comma-separated keyword string.
 */
package com.bravano.vvportal.dict.search.result2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchKeywords {
    private int position;
    private String keywords;

    public SearchKeywords(int position, String keywords) {
        this.position = position;
        this.keywords = keywords;
    }

    public int getPosition() {
        return position;
    }

    public String getKeywords() {
        return keywords;
    }

    public List<String> splitKeywords() {
        // String.split drops trailing empty pieces, so "a,b," gives [a, b] while "a,,b" keeps an
        // empty middle entry. Copying into an ArrayList makes the returned list resizable, and a
        // null keywords value throws a NullPointerException here.
        String[] split = keywords.split(",");
        return new ArrayList<>(Arrays.asList(split));
    }
}
