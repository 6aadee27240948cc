/*
 * Holds one bookmark statistic: the shared values go to StatisticRecord, and the book, page and
 * status values stay here as public fields.
 */
package com.bravano.vvportal.statistic.cache;

public class BookmarkRecord extends StatisticRecord {
    public int targetCompanyId;
    public int bookId;
    public long bookViewNo;
    public int pageNo;
    public int status;
    public BookmarkRecord(String openAppId, int userId, int userType, String oldVerName, long actTime, int targetCompanyId, int bookId, long bookViewNo, int pageNo, int status) {
        // The base constructor takes userType last, after actTime, which differs from this
        // constructor's own parameter order.
        super(openAppId, userId, oldVerName, actTime, userType);

        this.targetCompanyId = targetCompanyId;
        this.bookId = bookId;
        this.bookViewNo = bookViewNo;
        this.pageNo = pageNo;
        this.status = status;
    }
}
