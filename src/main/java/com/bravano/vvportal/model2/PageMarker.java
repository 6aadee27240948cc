/*
 * Mutable page marker with a page number, a label and an int of flags; setPageAndLabel leaves
 * flags untouched.
 */
package com.bravano.vvportal.model2;

public class PageMarker {
    public int page;
    public String label;
    public int flags;

    public void setPageAndLabel(int page, String label) {
        this.page = page;
        this.label = label;
    }
}
