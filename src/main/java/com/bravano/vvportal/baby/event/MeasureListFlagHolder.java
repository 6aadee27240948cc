/*
 * Pairs a list of measure items with a boolean flag in public mutable fields, storing the list
 * reference as given.
 */
package com.bravano.vvportal.baby.event;

import com.bravano.vvportal.baby.model.MeasureItem;

import java.util.List;

public class MeasureListFlagHolder {
    public List<MeasureItem> items;
    public boolean flag;

    public MeasureListFlagHolder(List<MeasureItem> items, boolean flag) {
        this.items = items;
        this.flag = flag;
    }
}
