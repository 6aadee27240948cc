package com.bravano.vvportal.model;

import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;

/**
 * Holds an int that is set from the constructor's value argument and read through getValue.
 */
public class ValueCarrier {
    private int value;

    public ValueCarrier(HlsUrlBuilder media, int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
