/*
 * Mutable holder for a single string, set by the constructor.
 */
package com.bravano.vvportal.multimedia.player;

public class Label {
    public String label;

    public Label(String label) {
        this.label = label;
    }
}
