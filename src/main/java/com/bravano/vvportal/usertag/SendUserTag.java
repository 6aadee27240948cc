/*
 * Holds a user id with a service id and a service type, all set at construction but left public
 * and mutable.
 */
package com.bravano.vvportal.usertag;

public class SendUserTag {

    public int userId;

    public int serviceId;

    public int serviceType;

    public SendUserTag(int userId, int serviceId, int serviceType) {
        this.userId = userId;
        this.serviceId = serviceId;
        this.serviceType = serviceType;
    }
}
