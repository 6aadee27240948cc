/*
 * Adds a phraseXId to SearchResult and makes refId part of equality, so phrase and example rows
 * count as duplicates only when their type, offsetXId and refId all match.
 */
package com.bravano.vvportal.dict.search.result2;

import java.util.Objects;

public class IndexedSearchResult extends SearchResult {

    private int phraseXId;

    public IndexedSearchResult(int indexXId, String wordValue, String translationValue, String showValue, int type, int offsetXId, int entryXId, String refId, String prtId, int phraseXId) {
        super(indexXId, wordValue, translationValue, showValue, type, offsetXId, entryXId, refId, prtId);
        this.phraseXId = phraseXId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires exactly this class, so an IndexedSearchResult never equals a plain
        // SearchResult; phraseXId is not compared.
        if (o == null || IndexedSearchResult.class != o.getClass()) return false;

        if (!super.equals(o)) return false;

        IndexedSearchResult that = (IndexedSearchResult) o;
        return Objects.equals(this.getRefId(), that.getRefId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), getRefId());
    }
}
