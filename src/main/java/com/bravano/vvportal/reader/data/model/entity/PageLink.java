/*
 * Plain record of one link area on a book page: position x, y and size width, height, plus its
 * display and event types with their string values, normal and active font color and size, and an
 * order. The constructor copies each argument into the same-named field; showValue and eventValue
 * are kept as raw strings with no parsing or validation here.
 */
package com.bravano.vvportal.reader.data.model.entity;

public class PageLink {

    public int linkId;

    public int bookId;

    public int page;

    public int x;

    public int y;

    public int width;

    public int height;

    public int imageShowIcon;

    public int showType;

    public int eventType;

    public String showValue;

    public String eventValue;

    public String fontColor;

    public int fontSize;

    public String activeFontColor;

    public int activeFontSize;

    public int order;

    public PageLink(int linkId, int bookId, int page, int x, int y, int width, int height, int imageShowIcon,
                    int showType, int eventType, String showValue, String eventValue, String fontColor, int fontSize,
                    String activeFontColor, int activeFontSize, int order) {
        this.linkId = linkId;
        this.bookId = bookId;
        this.page = page;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.imageShowIcon = imageShowIcon;
        this.showType = showType;
        this.eventType = eventType;
        this.showValue = showValue;
        this.eventValue = eventValue;
        this.fontColor = fontColor;
        this.fontSize = fontSize;
        this.activeFontColor = activeFontColor;
        this.activeFontSize = activeFontSize;
        this.order = order;
    }
}
