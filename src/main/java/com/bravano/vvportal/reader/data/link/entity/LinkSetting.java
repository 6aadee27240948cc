/*
 * Plain record of one book's link display settings by link type: whether links show, border and
 * fill colors kept as strings, their opacities, and a blink value. The constructor copies each
 * argument into the same-named field and applies no range or format checks, so callers must pass
 * values already in the form the reader expects.
 */
package com.bravano.vvportal.reader.data.link.entity;

public class LinkSetting {

    public int bookId;

    public int type;

    public int display;

    public String borderColor;

    public String fillColor;

    public int borderOpacity;

    public int fillOpacity;

    public int blink;

    public LinkSetting(int bookId, int type, int display, String borderColor, String fillColor, int borderOpacity,
                       int fillOpacity, int blink) {
        this.bookId = bookId;
        this.type = type;
        this.display = display;
        this.borderColor = borderColor;
        this.fillColor = fillColor;
        this.borderOpacity = borderOpacity;
        this.fillOpacity = fillOpacity;
        this.blink = blink;
    }
}
