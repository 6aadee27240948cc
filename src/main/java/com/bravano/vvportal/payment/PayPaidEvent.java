/*
 * EventBus payload posted by ItemStore.broadcastPaySuccess, carrying the order just paid.
 */
package com.bravano.vvportal.payment;

import com.bravano.vvportal.model2.AlipayOrder;

// 当前支付成功
public class PayPaidEvent {

    public AlipayOrder payEntity;

    public PayPaidEvent(AlipayOrder payEntity) {
        this.payEntity = payEntity;
    }
}
