package com.bravano.vvportal.model;

/**
 * Wraps a mutable int count so that holders of the object can share and update it.
 */
public class CountHolder {
    public int count;

    public CountHolder(int count) {
        this.count = count;
    }
}
