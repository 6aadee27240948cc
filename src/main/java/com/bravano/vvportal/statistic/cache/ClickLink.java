/*
 * Holds one link click event: the shared StatisticRecord fields plus company, book, book view,
 * page and link identifiers. The constructor hands the shared fields to the superclass with
 * userType last.
 */
package com.bravano.vvportal.statistic.cache;

public class ClickLink extends StatisticRecord {

    public int targetCompanyId;

    public int bookId;

    public long bookViewNo;

    public int pageNo;

    public int linkId;

    public ClickLink(String openAppId, int userId, int userType, String oldVerName, long actTime, int targetCompanyId,
                     int bookId, long bookViewNo, int pageNo, int linkId) {
        super(openAppId, userId, oldVerName, actTime, userType);

        this.targetCompanyId = targetCompanyId;
        this.bookId = bookId;
        this.bookViewNo = bookViewNo;
        this.pageNo = pageNo;
        this.linkId = linkId;
    }
}
