/*
 * Public mutable pair of an enabled flag and an integer count.
 */
package com.bravano.vvportal.baby.event;

public class EnabledCountHolder {
    /**
     * With this constructor, count stays at its default of 0.
     */
    public EnabledCountHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public EnabledCountHolder(boolean enabled, int count) {
        this.enabled = enabled;
        this.count = count;
    }

    public boolean enabled;
    public int count;
}
