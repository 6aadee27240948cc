/*
 * Holds one audio-click statistic: the shared values go to StatisticRecord, and the book, page,
 * media and item-type values are kept as public fields.
 */
package com.bravano.vvportal.statistic.cache;

public class ClickAudio extends StatisticRecord{
    public int targetCompanyId;
    public int bookId;
    /**
     * Kept as a long, unlike the other numeric fields here.
     */
    public long bookViewNo;
    public int pageNo;
    public int mediaId;
    public int itemType;
    public ClickAudio(String openAppId, int userId, int userType, String oldVerName, long actTime, int targetCompanyId, int bookId, long bookViewNo, int pageNo, int mediaId, int itemType) {
        // userType moves to the last position in the base call, after actTime.
        super(openAppId, userId, oldVerName, actTime, userType);

        this.targetCompanyId = targetCompanyId;
        this.bookId = bookId;
        this.bookViewNo = bookViewNo;
        this.pageNo = pageNo;
        this.mediaId = mediaId;
        this.itemType = itemType;
    }
}
