package com.bravano.vvportal.payment;

// 通知支付结束
public class PayFinishEvent {

}
