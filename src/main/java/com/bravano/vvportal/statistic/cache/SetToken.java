package com.bravano.vvportal.statistic.cache;

/**
 * Holds one token event: the StatisticRecord fields plus the int ntk, passed in superclass order.
 */
public class SetToken extends StatisticRecord {

    public int ntk;

    public SetToken(String openAppId, int userId, String oldVerName, long actTime, int userType, int ntk) {
        super(openAppId, userId, oldVerName, actTime, userType);

        this.ntk = ntk;
    }
}
