package com.bravano.vvportal.model;

import com.bravano.vvportal.course.dao.CourseItem;

import java.util.List;

/**
 * Pairs a list of CourseItem with the group id they belong to. Both fields are final.
 */
public class ItemBatch {
    public final List<CourseItem> items;
    public final int groupId;

    public ItemBatch(List<CourseItem> i, int g) {
        items = i;
        groupId = g;
    }
}
