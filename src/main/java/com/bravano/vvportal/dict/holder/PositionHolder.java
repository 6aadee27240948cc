/*
 * Holds an integer index that is set at construction and read through getIndex.
 */
package com.bravano.vvportal.dict.holder;

public class PositionHolder {
    private int index;

    public PositionHolder(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
