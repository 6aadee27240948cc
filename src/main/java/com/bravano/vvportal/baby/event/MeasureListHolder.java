/*
 * Wraps a list of measure items in one public field; the constructor stores only the list, not its
 * boolean argument.
 */
package com.bravano.vvportal.baby.event;

import com.bravano.vvportal.baby.model.MeasureItem;

import java.util.List;

public class MeasureListHolder {
    public MeasureListHolder(boolean flag, List<MeasureItem> items) {
        this.items = items;
    }

    public List<MeasureItem> items;
}
