/*
 * Immutable triple of a list position and two strings, front and reverse, fixed at construction.
 */
package com.bravano.vvportal.model;

public class ItemLoadedEvent {
    public final int position;
    public final String front;
    public final String reverse;

    public ItemLoadedEvent(int position, String front, String reverse) {
        this.position = position;
        this.front = front;
        this.reverse = reverse;
    }
}
