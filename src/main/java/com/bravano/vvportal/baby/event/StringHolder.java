/*
 * Public mutable holder for a single string value, which may be null.
 */
package com.bravano.vvportal.baby.event;

public class StringHolder {
    public StringHolder(String value) {
        this.value = value;
    }

    public String value;
}
