/*
 * Serializable order record holding identifiers, price, payment status and signed-request fields,
 * all public. Two checks derive from it: purchase state from payStatus, and validity from order
 * number and member id.
 */
package com.bravano.vvportal.model2;

import android.text.TextUtils;

import java.io.Serializable;

public class AlipayOrder implements Serializable {

    public String orderNo;

    public int memberId;

    public int itemId;

    public int type;

    public String identifier;

    public int companyId;

    public String companyIdentifier;

    public String name;

    public double price;

    public long time;

    public int payMethod;

    public int payChannel;

    public int payStatus;

    public PaymentInfo periodGoods;

    public String orderInfo;

    public String sign;

    public String sign_type;

    public String partnerId;

    public String prepayId;

    public String packageValue;

    public String nonceStr;

    public long timestamp;

    public String productCode;

    public String version;

    public boolean isPurchased() {
        // Only payStatus 2 counts; 0, 1 and any other value give false.
        return payStatus == 2;
    }

    public boolean isValid() {
        // Needs a non-null, non-empty orderNo and a positive memberId; a memberId of 0 fails.
        return !TextUtils.isEmpty(orderNo) && memberId > 0;
    }
}
