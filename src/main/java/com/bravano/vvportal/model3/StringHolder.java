/*
 * Holds one String fixed at construction; null is accepted without a check.
 */
package com.bravano.vvportal.model3;

public class StringHolder {
    public final String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
