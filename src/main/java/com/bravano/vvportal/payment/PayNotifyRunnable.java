/*
 * Captures every argument needed to process a payment notification when constructed, and when run
 * passes them, unchanged and in the same order, to ItemStore.processPayNotify. It lets that call
 * be handed to a thread or executor as a Runnable. All 17 fields are final and set only by the
 * constructor; paymentInfo and the thirdAppInfo map are held by reference, so the caller's later
 * changes to them are visible at run time. The parameter order differs from OrderInfoRunnable's.
 */
package com.bravano.vvportal.payment;

import com.bravano.vvportal.model2.PaymentInfo;

import java.util.Map;

public class PayNotifyRunnable implements Runnable {

    private final String cookie;
    private final int pageId;
    private final String jumpUUID;
    private final int vvUserId;
    private final int orderPage;
    private final String cpUid;
    private final int bookType;
    private final PaymentInfo paymentInfo;
    private final String orderData;
    private final String pageParam;
    private final String itemData;
    private final String useIntegral;
    private final int appId;
    private final Map<String, String> thirdAppInfo;
    private final String cpOrderId;
    private final int payChannel;
    private final boolean isWx;

    public PayNotifyRunnable(String cookie, int pageId, String jumpUUID, int vvUserId, int orderPage, String cpUid,
                             int bookType, PaymentInfo paymentInfo, String orderData, String pageParam, String itemData,
                             String useIntegral, int appId, Map<String, String> thirdAppInfo, String cpOrderId,
                             int payChannel, boolean isWx) {
        this.cookie = cookie;
        this.pageId = pageId;
        this.jumpUUID = jumpUUID;
        this.vvUserId = vvUserId;
        this.orderPage = orderPage;
        this.cpUid = cpUid;
        this.bookType = bookType;
        this.paymentInfo = paymentInfo;
        this.orderData = orderData;
        this.pageParam = pageParam;
        this.itemData = itemData;
        this.useIntegral = useIntegral;
        this.appId = appId;
        this.thirdAppInfo = thirdAppInfo;
        this.cpOrderId = cpOrderId;
        this.payChannel = payChannel;
        this.isWx = isWx;
    }

    @Override
    public void run() {
        // Arguments must match processPayNotify's parameter order; adjacent Strings and ints would
        // still compile if swapped.
        ItemStore.processPayNotify(cookie, pageId, jumpUUID, vvUserId, orderPage, cpUid, bookType, paymentInfo, orderData,
                pageParam, itemData, useIntegral, appId, thirdAppInfo, cpOrderId, payChannel, isWx);
    }
}
