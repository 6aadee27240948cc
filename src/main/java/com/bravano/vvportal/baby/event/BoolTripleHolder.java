/*
 * Public mutable holder for three boolean fields, which callers set directly or through either
 * constructor.
 */
package com.bravano.vvportal.baby.event;

public class BoolTripleHolder {
    /**
     * The two-argument form leaves middle at its default of false.
     */
    public BoolTripleHolder(boolean first, boolean last) {
        this.first = first;
        this.last = last;
    }

    public BoolTripleHolder(boolean first, boolean middle, boolean last) {
        this.first = first;
        this.middle = middle;
        this.last = last;
    }

    public boolean first;
    public boolean middle;
    public boolean last;
}
