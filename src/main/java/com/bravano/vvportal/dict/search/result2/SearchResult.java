/*
 * Row model shared by every dictionary search: the database fields of one match, plus the spans
 * built for display and the request it belongs to. It has two notions of sameness. equals and
 * hashCode use type and offsetXId and drive list contains checks and hashing, while isSameOffset
 * compares offsetXId and entryXId.
 */
package com.bravano.vvportal.dict.search.result2;

import android.text.SpannableStringBuilder;

import com.bravano.vvportal.dict.search.result.SearchRequest;

import java.util.Objects;

public class SearchResult {

    private int indexXId;
    private String wordValue;

    // 例句为 4
    private int type;

    private int offsetXId;
    private int entryXId;
    private String refId;
    private String prtId;

    private String translationValue;
    private String showValue;

    /**
     * The constructor does not set this; it stays null until setRequest is called.
     */
    private SearchRequest request;

    /**
     * Both spans are null until their setters are called; the constructor leaves them unset.
     */
    private SpannableStringBuilder titleSpan;
    private SpannableStringBuilder contentSpan;

    public SearchResult(int indexXId, String wordValue, String translationValue, String showValue, int type, int offsetXId, int entryXId, String refId, String prtId) {
        this.indexXId = indexXId;
        this.wordValue = wordValue;
        this.translationValue = translationValue;
        this.showValue = showValue;
        this.type = type;
        this.offsetXId = offsetXId;
        this.entryXId = entryXId;
        this.refId = refId;
        this.prtId = prtId;
    }

    /**
     * For example, offsets 7 and 7 with entries 2 and 3 are not the same offset, even though
     * equals would call the two results equal when their types match.
     */
    public boolean isSameOffset(SearchResult result) {
        if (offsetXId != result.offsetXId) return false;

        return entryXId == result.entryXId;
    }

    public int getIndexXId() {
        return indexXId;
    }

    public int getType() {
        return type;
    }

    /**
     * Type 1 is the same value that fetchSuggestions routes to its inflection id list.
     */
    public boolean isInflection() {
        return type == 1;
    }

    public boolean isTypeThree() {
        return type == 3;
    }

    public String getShowValue() {
        return showValue;
    }

    public String getWordValue() {
        return wordValue;
    }

    public String getTranslationValue() {
        return translationValue;
    }

    public SpannableStringBuilder getTitleSpan() {
        return titleSpan;
    }

    public void setTitleSpan(SpannableStringBuilder titleSpan) {
        this.titleSpan = titleSpan;
    }

    public SpannableStringBuilder getContentSpan() {
        return contentSpan;
    }

    public void setContentSpan(SpannableStringBuilder contentSpan) {
        this.contentSpan = contentSpan;
    }

    public String getRefId() {
        return refId;
    }

    public String getPrtId() {
        return prtId;
    }

    public SearchRequest getRequest() {
        return request;
    }

    public void setRequest(SearchRequest request) {
        this.request = request;
    }

    public int getOffsetXId() {
        return offsetXId;
    }

    public int getEntryXId() {
        return entryXId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass keeps subclasses apart, so a SearchResult and an IndexedSearchResult
        // with the same type and offsetXId are unequal.
        if (o == null || getClass() != o.getClass()) return false;
        SearchResult that = (SearchResult) o;
        return type == that.type && offsetXId == that.offsetXId;
    }

    @Override
    public int hashCode() {
        // Hashes only the two fields equals compares, so results that are equal always share a
        // hash code.
        return Objects.hash(type, offsetXId);
    }

    @Override
    public String toString() {
        return "SearchResult{" +
                "indexXId=" + indexXId +
                ", wordValue='" + wordValue + '\'' +
                ", type=" + type +
                ", offsetXId=" + offsetXId +
                '}';
    }
}
