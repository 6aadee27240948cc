package com.bravano.vvportal.model;

/**
 * Wraps one final int index in an object.
 */
public class PositionHolder {
    public final int index;

    public PositionHolder(int index) {
        this.index = index;
    }
}
