/*
 * Holds one open-or-close-book statistic: the shared values go to StatisticRecord, and the book,
 * page, type, status and target values are public fields.
 */
package com.bravano.vvportal.statistic.cache;

public class OpenCloseBookRecord extends StatisticRecord {
    public int targetCompanyId;
    public int bookId;
    public int pageNo;
    /**
     * The only long field here; bookViewNo follows pageNo in the constructor, the reverse of
     * BookmarkRecord's order.
     */
    public long bookViewNo;
    public int bookType;
    public int status;
    public int targetType;
    public int targetId;
    public int tct;
    public OpenCloseBookRecord(String openAppId, int userId, int userType, String oldVerName, long actTime, int targetCompanyId, int bookId, int pageNo, long bookViewNo, int bookType, int status, int targetType, int targetId, int tct) {
        // userType is passed last to the base constructor, after actTime.
        super(openAppId, userId, oldVerName, actTime, userType);

        this.targetCompanyId = targetCompanyId;
        this.bookId = bookId;
        this.pageNo = pageNo;
        this.bookViewNo = bookViewNo;
        this.bookType = bookType;
        this.status = status;
        this.targetType = targetType;
        this.targetId = targetId;
        this.tct = tct;
    }
}
