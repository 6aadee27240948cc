/*
 * Mutable pair of integer width and height, both set by the constructor.
 */
package com.bravano.vvportal.multimedia.player;

public class Dimensions {

    public int width;

    public int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
