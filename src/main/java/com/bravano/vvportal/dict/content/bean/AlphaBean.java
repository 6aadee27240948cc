/*
 * Describes one alpha key with three offset and size pairs, for index, example and phrase data.
 * The values are fixed at construction and read through getters; xId can only be set, as it has no
 * getter.
 */
package com.bravano.vvportal.dict.content.bean;

public class AlphaBean {
    /**
     * Not a constructor argument, so it stays 0 until setXId is called.
     */
    private int xId;
    private String alpha;
    private int indexOffset;
    private int indexSize;
    private int exampleOffset;
    private int exampleSize;
    private int phraseOffset;
    private int phraseSize;

    /**
     * Each offset is paired with the size that follows it. The values are stored as given with no
     * range check, so a negative or overlapping pair passes through unchanged.
     */
    public AlphaBean(String alpha, int indexOffset, int indexSize, int exampleOffset, int exampleSize,
                     int phraseOffset, int phraseSize) {
        this.alpha = alpha;
        this.indexOffset = indexOffset;
        this.indexSize = indexSize;
        this.exampleOffset = exampleOffset;
        this.exampleSize = exampleSize;
        this.phraseOffset = phraseOffset;
        this.phraseSize = phraseSize;
    }

    public void setXId(int xId) {
        this.xId = xId;
    }

    public String getAlpha() {
        return alpha;
    }

    public int getIndexOffset() {
        return indexOffset;
    }

    public int getIndexSize() {
        return indexSize;
    }

    public int getExampleOffset() {
        return exampleOffset;
    }

    public int getExampleSize() {
        return exampleSize;
    }

    public int getPhraseOffset() {
        return phraseOffset;
    }

    public int getPhraseSize() {
        return phraseSize;
    }
}
