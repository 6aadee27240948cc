/*
 * Base statistic event holding the user, the user type, the previous version name and the action
 * time. The constructor leaves id at 0.
 */
package com.bravano.vvportal.statistic.cache;

public class StatisticRecord {
    public int id;
    public String openAppId;
    public int userId;
    public int userType;
    public String oldVerName;
    public long actTime;

    public StatisticRecord(String openAppId, int userId, String oldVerName, long actTime, int userType) {
        this.openAppId = openAppId;
        this.userId = userId;
        this.oldVerName = oldVerName;
        this.actTime = actTime;
        this.userType = userType;
    }
}
