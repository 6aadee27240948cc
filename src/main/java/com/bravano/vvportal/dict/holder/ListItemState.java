/*
 * Records a list item's expanded flag, its position and its visibility. All three are set once in
 * the constructor and exposed through getters.
 */
package com.bravano.vvportal.dict.holder;

public class ListItemState {
    private boolean expanded;
    private int position;
    private boolean visible;

    public ListItemState(boolean expanded, boolean containChild, int position, boolean visible) {
        this.expanded = expanded;
        this.position = position;
        this.visible = visible;
    }

    public int getPosition() {
        return position;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isVisible() {
        return visible;
    }
}
