/*
 * Immutable pair of a purchased item's id and type; both fields are final.
 */
package com.bravano.vvportal.purchase;

public class PurchaseSuccessEvent {

    public final int itemId;

    public final int itemType;

    public PurchaseSuccessEvent(int itemId, int itemType) {
        this.itemId = itemId;
        this.itemType = itemType;
    }
}
