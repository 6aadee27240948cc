/*
 * Statistics row for an add-to-shelf action. The shared app and user fields go to StatisticRecord,
 * and the target company, type and id, the book type and tct stay here as public fields.
 */
package com.bravano.vvportal.statistic.cache;

public class AddShelfRecord extends StatisticRecord {
    public int targetCompanyId;
    public int targetType;
    public int targetId;
    public int bookType;
    public int tct;

    public AddShelfRecord(String openAppId, int userId, int userType, String oldVerName, long actTime,
                          int targetCompanyId, int targetType, int targetId, int bookType, int tct) {
        // The parent takes userType last, after actTime, which differs from this constructor's
        // order.
        super(openAppId, userId, oldVerName, actTime, userType);
        this.targetCompanyId = targetCompanyId;
        this.targetType = targetType;
        this.targetId = targetId;
        this.bookType = bookType;
        this.tct = tct;
    }
}
