/*
 * Serializable bookmark that ties a PageLocation to an index and a label, with a separate sequence
 * number.
 */
package com.bravano.vvportal.model2;

import java.io.Serializable;

public class PageBookmark implements Serializable {
    public int sequence;
    public PageLocation location;
    public int index;
    public String label;

    public PageBookmark(PageLocation location, int index, String label, int sequence) {
        this.sequence = sequence;
        this.location = location;
        this.index = index;
        this.label = label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PageBookmark that = (PageBookmark) o;

        if (this.index != that.index) return false;
        if (location != null ? !location.equals(that.location) : that.location != null) return false;
        return label != null ? label.equals(that.label) : that.label == null;

    }

    @Override
    public int hashCode() {
        int result = location != null ? location.hashCode() : 0;
        result = 31 * result + this.index;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }
}
