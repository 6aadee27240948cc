/*
 * EventBus payload that ItemStore.handleOrderResult posts with the saved order when payStatus
 * isn't 2.
 */
package com.bravano.vvportal.payment;

import com.bravano.vvportal.model2.AlipayOrder;

// 查询到未完成的订单信息并已保存
public class PayVerifiedEvent {

    // 支付单
    public final AlipayOrder payEntity;

    public PayVerifiedEvent(AlipayOrder payEntity) {
        this.payEntity = payEntity;
    }
}
