/*
 * Holds one micro library search statistic: the shared values go to StatisticRecord, and the
 * search, paging and component values are public fields read and written by the search DAO.
 */
package com.bravano.vvportal.statistic.cache;

public class MicroLibSearchRecord extends StatisticRecord {
    public int targetCompanyId;
    public int bookId;
    public long bookViewNo;
    /**
     * Kept as an int and stored through bindLong.
     */
    public int isPurchase;
    /**
     * May be null; the DAO stores a null keyword as SQL NULL.
     */
    public String keyword;
    public int adv;
    /**
     * Like keyword and searchScope, may be null and round-trips as NULL.
     */
    public String advType;
    public String searchScope;
    public int pageNo;
    public int pageCount;
    public int componentId;

    public MicroLibSearchRecord(String openAppId, int userId, int userType, String oldVerName, long actTime, int targetCompanyId, int bookId, long bookViewNo, int isPurchase, String keyword, int adv, String advType, String searchScope, int pageNo, int pageCount, int componentId) {
        // The base constructor receives userType last, after actTime, unlike the order of this
        // constructor's parameters.
        super(openAppId, userId, oldVerName, actTime, userType);

        this.targetCompanyId = targetCompanyId;
        this.bookId = bookId;
        this.bookViewNo = bookViewNo;
        this.isPurchase = isPurchase;
        this.keyword = keyword;
        this.adv = adv;
        this.advType = advType;
        this.searchScope = searchScope;
        this.pageNo = pageNo;
        this.pageCount = pageCount;
        this.componentId = componentId;
    }
}
