/*
 * Captures every argument needed for an order-info request when constructed, and when run passes
 * them, unchanged and in the same order, to ItemStore.fetchOrderInfo. It lets that call be handed
 * to a thread or executor as a Runnable. All 17 fields are final and set only by the constructor,
 * so each run repeats the same call; paymentInfo is held by reference, so changes the caller makes
 * to it before run are seen.
 */
package com.bravano.vvportal.payment;

import com.bravano.vvportal.model2.PaymentInfo;

public class OrderInfoRunnable implements Runnable {

    private final String orderParams;
    private final int orderMode;
    private final int pageId;
    private final int vvUserId;
    private final PaymentInfo paymentInfo;
    private final int appId;
    private final String jumpUUID;
    private final int orderPage;
    private final String cpUid;
    private final int bookType;
    private final String orderData;
    private final String pageParam;
    private final String itemData;
    private final String useIntegral;
    private final String cpOrderId;
    private final int payChannel;
    private final boolean isWx;

    public OrderInfoRunnable(String orderParams, int orderMode, int pageId, int vvUserId, PaymentInfo paymentInfo, int appId,
                             String jumpUUID, int orderPage, String cpUid, int bookType, String orderData,
                             String pageParam, String itemData, String useIntegral, String cpOrderId, int payChannel,
                             boolean isWx) {
        this.orderParams = orderParams;
        this.orderMode = orderMode;
        this.pageId = pageId;
        this.vvUserId = vvUserId;
        this.paymentInfo = paymentInfo;
        this.appId = appId;
        this.jumpUUID = jumpUUID;
        this.orderPage = orderPage;
        this.cpUid = cpUid;
        this.bookType = bookType;
        this.orderData = orderData;
        this.pageParam = pageParam;
        this.itemData = itemData;
        this.useIntegral = useIntegral;
        this.cpOrderId = cpOrderId;
        this.payChannel = payChannel;
        this.isWx = isWx;
    }

    @Override
    public void run() {
        // Arguments must match fetchOrderInfo's parameter order; several adjacent parameters are
        // Strings or ints, so a swap would still compile.
        ItemStore.fetchOrderInfo(orderParams, orderMode, pageId, vvUserId, paymentInfo, appId, jumpUUID, orderPage, cpUid,
                bookType, orderData, pageParam, itemData, useIntegral, cpOrderId, payChannel, isWx);
    }
}
