/*
 * Prepares dictionary search results and history rows for display. Each picks a title and a
 * content string from its fields according to its type, and search results also get every
 * case-insensitive occurrence of the typed word colored red.
 */
package com.bravano.vvportal.dict;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.bravano.vvportal.dict.main.data.bean.SearchHistory;
import com.bravano.vvportal.dict.search.result.SearchRequest;
import com.bravano.vvportal.dict.search.result2.SearchResult;

import java.util.Locale;

public class DictResultHelper {

    public static void buildResultSpans(String inputWord, SearchResult result, SearchRequest request) {
        result.setRequest(request);
        result.setTitleSpan(highlight(title(result.getType(), result.getWordValue(), result.getShowValue()), inputWord));
        result.setContentSpan(highlight(content(result.getType(), result.getTranslationValue(), result.getShowValue()),
                inputWord));
    }

    public static void formatHistory(SearchHistory history) {
        history.titleText = title(history.getType(), history.getWordValue(), history.getShowWordValue());
        history.contentText = content(history.getType(), history.getTranslationValue(), history.getShowWordValue());
    }

    /**
     * Type 1 uses the word value as the title; any other type uses the display value.
     */
    private static String title(int type, String wordValue, String showValue) {
        return type == 1 ? wordValue : showValue;
    }

    /**
     * Type 1 appends the display value after a space, e.g. translation "fruit" and display "apple"
     * give "fruit apple"; other types give the translation alone.
     */
    private static String content(int type, String translationValue, String showValue) {
        return type == 1 ? translationValue + " " + showValue : translationValue;
    }

    private static SpannableStringBuilder highlight(String text, String word) {
        SpannableStringBuilder span = new SpannableStringBuilder(text == null ? "" : text);
        // Returns the text unmarked for a null or empty word; an empty word would also make
        // indexOf match at the same position forever.
        if (TextUtils.isEmpty(word)) return span;
        String lowerText = span.toString().toLowerCase(Locale.ENGLISH);
        String lowerWord = word.toLowerCase(Locale.ENGLISH);
        // Each search resumes at the end of the previous match, so matches never overlap: text
        // "aaa" with word "AA" marks only 0 to 2.
        for (int i = lowerText.indexOf(lowerWord); i >= 0; i = lowerText.indexOf(lowerWord, i + lowerWord.length())) {
            span.setSpan(new ForegroundColorSpan(Color.RED), i, i + lowerWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
