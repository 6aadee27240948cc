/*
 * Holds the parameters of one dictionary search and derives from them the word forms, the SQL LIKE
 * conditions and the id range that a search needs. The keyword is trimmed once at construction.
 * Every other form is computed from it on each call: it is lowercased with the English locale,
 * then '*' and '?' are mapped to the SQL wildcards '%' and '_'. The id range comes from the
 * section bean's offset and size for the example, phrase or general index, chosen by category and
 * search type. Only the cancel flag and the suggestions change after construction.
 */
package com.bravano.vvportal.dict.search.result;

import com.bravano.vvportal.dict.content.bean.AlphaBean;
import com.bravano.vvportal.dict.search.result2.IndexRef;

import java.util.List;
import java.util.Locale;

public class SearchRequest {
    /**
     * Category codes that the category field is compared against by the is...Search methods.
     */
    public static final int HEADWORD = 0;
    public static final int PHRASE = 1;
    public static final int EXAMPLE = 2;
    public static final int ENTRY = 3;

    private final String keyword;
    private final int category;
    private final int searchType;
    private final boolean sequentialSearch;
    private final AlphaBean section;
    private List<IndexRef> suggestions;
    /**
     * Volatile so that a flag set by cancel on one thread is seen by a thread polling isCancelled.
     */
    private volatile boolean cancelled;

    public SearchRequest(String keyword, int category, int searchType, boolean sequentialSearch, AlphaBean section) {
        // A null keyword throws NullPointerException here.
        this.keyword = keyword.trim();
        this.category = category;
        this.searchType = searchType;
        this.sequentialSearch = sequentialSearch;
        this.section = section;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isSequentialSearch() {
        return sequentialSearch;
    }

    public boolean isHeadwordSearch() {
        return category == HEADWORD;
    }

    public boolean isPhraseSearch() {
        return category == PHRASE;
    }

    public boolean isExampleSearch() {
        return category == EXAMPLE;
    }

    public boolean isEntrySearch() {
        return category == ENTRY;
    }

    public boolean isExactMatch() {
        // Search type 1 means exact match; searchesPhraseIndex also treats any nonzero type as
        // selecting the phrase index.
        return searchType == 1;
    }

    public int getSearchType() {
        return searchType;
    }

    public String getInputWord() {
        return keyword;
    }

    public String getVariantWord() {
        return keyword.toLowerCase(Locale.ENGLISH);
    }

    public String getConvertedWord() {
        // Example: input "Ab*c?" gives the variant "ab*c?" and the converted word "ab%c_".
        return getVariantWord().replace('*', '%').replace('?', '_');
    }

    public boolean useInputWord() {
        // True only when the keyword is already lowercase and holds no '*' or '?'; for "Cat" the
        // converted word is "cat", so this is false.
        return keyword.equals(getConvertedWord());
    }

    public boolean useVariantWord() {
        return getVariantWord().equals(getConvertedWord());
    }

    public boolean useConvertedWord() {
        // The converted form is used for every request.
        return true;
    }

    public String getExampleCondition() {
        // Single quotes are doubled so the word stays inside the SQL string literal, e.g. o'k
        // becomes o''k; the mapped wildcards still act as LIKE patterns.
        return "wordValue LIKE '%" + getConvertedWord().replace("'", "''") + "%'";
    }

    public String getExactExampleCondition() {
        // Padding both the column and the pattern with spaces matches the word only as a whole
        // space-separated token: "a cat sat" matches "cat", but "concatenate" does not.
        return "(' ' || wordValue || ' ') LIKE '% " + getConvertedWord().replace("'", "''") + " %'";
    }

    /**
     * Requires a non-null section bean.
     */
    public int getMinXId() {
        if (isExampleSearch()) return section.getExampleOffset();
        if (searchesPhraseIndex()) return section.getPhraseOffset();
        return section.getIndexOffset();
    }

    public int getMaxXId() {
        // The maximum is inclusive: offset 100 with size 50 gives 149.
        if (isExampleSearch()) return section.getExampleOffset() + section.getExampleSize() - 1;
        if (searchesPhraseIndex()) return section.getPhraseOffset() + section.getPhraseSize() - 1;
        return section.getIndexOffset() + section.getIndexSize() - 1;
    }

    private boolean searchesPhraseIndex() {
        // A phrase search with type 0 that is not sequential falls back to the general index
        // range.
        return isPhraseSearch() && (sequentialSearch || searchType != 0);
    }

    public List<IndexRef> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(List<IndexRef> suggestions) {
        this.suggestions = suggestions;
    }
}
