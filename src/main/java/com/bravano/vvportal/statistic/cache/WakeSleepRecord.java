/*
 * Statistic record that adds an open-or-close flag. Its constructor takes userType before
 * oldVerName and passes them to the base constructor in that constructor's own order.
 */
package com.bravano.vvportal.statistic.cache;

public class WakeSleepRecord extends StatisticRecord {
    public int openOrClose;

    public WakeSleepRecord(String openAppId, int userId, int userType, String oldVerName, long actTime, int openOrClose) {
        super(openAppId, userId, oldVerName, actTime, userType);
        this.openOrClose = openOrClose;
    }
}
