/*
 * Immutable holder of five values, set once by the constructor and read through getters only; with
 * no setters, an instance never changes after creation.
 */
package com.bravano.vvportal.dict.main.data.bean;

public class HotWord {
    private int indexXId;
    private String showWordValue;
    private int offsetXId;
    private int entryXId;
    private String refId;

    /**
     * Arguments are stored as given, with no null checks.
     */
    public HotWord(int indexXId, String showWordValue, int offsetXId, int entryXId, String refId) {
        this.indexXId = indexXId;
        this.showWordValue = showWordValue;
        this.offsetXId = offsetXId;
        this.entryXId = entryXId;
        this.refId = refId;
    }

    public int getIndexXId() {
        return indexXId;
    }

    public String getShowWordValue() {
        return showWordValue;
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
}
