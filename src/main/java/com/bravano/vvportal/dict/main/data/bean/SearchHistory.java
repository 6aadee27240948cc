/*
 * Holds one dictionary search history row: ten values fixed by the constructor and read through
 * getters, plus three public text fields that stay null until filled in.
 * DictResultHelper.formatHistory sets titleText and contentText, and formatTime sets timeText, so
 * both must run before those texts are shown.
 */
package com.bravano.vvportal.dict.main.data.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SearchHistory {
    private int indexXId;
    private String wordValue;
    private String showWordValue;
    private String translationValue;
    /**
     * DictResultHelper picks the title and content layout by whether this equals 1.
     */
    private int type;
    private int offsetXId;
    private int entryXId;
    private String refId;
    private String prtId;
    private long time;
    public String timeText;
    public String titleText;
    public String contentText;

    public SearchHistory(int indexXId, String wordValue, String showWordValue, String translationValue,
                         int type, int offsetXId, int entryXId, String refId, String prtId, long time) {
        this.indexXId = indexXId;
        this.wordValue = wordValue;
        this.showWordValue = showWordValue;
        this.translationValue = translationValue;
        this.type = type;
        this.offsetXId = offsetXId;
        this.entryXId = entryXId;
        this.refId = refId;
        this.prtId = prtId;
        this.time = time;
    }

    public int getIndexXId() {
        return indexXId;
    }

    public String getWordValue() {
        return wordValue;
    }

    public String getShowWordValue() {
        return showWordValue;
    }

    public String getTranslationValue() {
        return translationValue;
    }

    public int getType() {
        return type;
    }

    public int getOffsetXId() {
        return offsetXId;
    }

    public int getEntryXId() {
        return entryXId;
    }

    public String getRefId() {
        return refId;
    }

    public String getPrtId() {
        return prtId;
    }

    public long getTime() {
        return time;
    }


    /**
     * Treats time as epoch milliseconds, as Date(long) does, and writes it as yyyy-MM-dd in the
     * device's default time zone, e.g. 0 gives 1970-01-01 in UTC. A new formatter is made on each
     * call, so no SimpleDateFormat, which is not thread-safe, is shared.
     */
    public void formatTime() {
        timeText = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }
}
