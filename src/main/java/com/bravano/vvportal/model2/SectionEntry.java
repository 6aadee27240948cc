/*
 * Serializable entry that points at a page within a section at a given level, with a mutable
 * selected flag, and a natural order used when entries are sorted.
 */
package com.bravano.vvportal.model2;

import java.io.Serializable;

public class SectionEntry implements Comparable<SectionEntry>, Serializable {

    public int level;

    public int sectionId;

    public int pageId;

    public boolean selected;

    public SectionEntry(int level, int sectionId, int pageId) {
        this.level = level;
        this.sectionId = sectionId;
        this.pageId = pageId;
    }

    @Override
    public int compareTo(SectionEntry o) {
        int c = Boolean.compare(o.level == 0, level == 0);
        if (c == 0) c = Integer.compare(sectionId, o.sectionId);
        if (c == 0) c = Integer.compare(level, o.level);
        if (c == 0) c = Integer.compare(pageId, o.pageId);
        return c;
    }
}
