package com.bravano.vvportal.model;

import com.bravano.vvportal.course.dao.CourseItem;

/**
 * Pairs a CourseItem with an int position. Both fields are fixed at construction.
 */
public class ItemRef {
    public final CourseItem item;
    public final int position;
    public ItemRef(CourseItem i, int p) {
        item = i;
        position = p;
    }
}
