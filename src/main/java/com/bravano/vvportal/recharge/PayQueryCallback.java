/*
 * Holds only the order id of a payment to be queried.
 */
package com.bravano.vvportal.recharge;

public class PayQueryCallback {

    public String cpOrderId;

    public PayQueryCallback(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }
}
