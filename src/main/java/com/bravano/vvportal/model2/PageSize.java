/*
 * Mutable width and height pair, both set by the constructor.
 */
package com.bravano.vvportal.model2;

public class PageSize {

    public int width;

    public int height;

    public PageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
