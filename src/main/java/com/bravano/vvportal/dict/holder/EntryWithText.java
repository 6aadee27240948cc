/*
 * Pairs an InterpretData entry with a text string. Both are fixed at construction and exposed
 * through getters.
 */
package com.bravano.vvportal.dict.holder;

import com.bravano.vvportal.dict.interpret.data.InterpretData;

/**
 * 释义实体和释义文本
 */
public class EntryWithText {
    private final InterpretData entry;
    private final String text;

    public EntryWithText(InterpretData entry, String wordValue, String text) {
        this.entry = entry;
        this.text = text;
    }

    public InterpretData getEntry() {
        return entry;
    }

    public String getText() {
        return text;
    }
}
