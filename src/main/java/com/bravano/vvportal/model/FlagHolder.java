package com.bravano.vvportal.model;

/**
 * Wraps one mutable boolean so it can be passed around and changed by reference.
 */
public class FlagHolder {
    public boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
