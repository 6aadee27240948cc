/*
 * Immutable pair of an item id and an item type, both fixed at construction.
 */
package com.bravano.vvportal.event;

public class ViewerPaySuccessEvent {

    public final int itemId;

    public final int itemType;

    public ViewerPaySuccessEvent(int itemId, int itemType) {
        this.itemId = itemId;
        this.itemType = itemType;
    }
}
