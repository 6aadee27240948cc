package com.bravano.vvportal.statistic.cache;

public class ReadRecord extends StatisticRecord{
    public int targetCompanyId;
    public int bookId;
    public long bookViewNo;
    public int pageNo;
    public int targetType;
    public int status;
    public ReadRecord(String openAppId, int userId, int userType, String oldVerName, long actTime, int targetCompanyId, int bookId, long bookViewNo, int pageNo, int targetType, int status) {
        super(openAppId, userId, oldVerName, actTime, userType);

        this.targetCompanyId = targetCompanyId;
        this.bookId = bookId;
        this.bookViewNo = bookViewNo;
        this.pageNo = pageNo;
        this.targetType = targetType;
        this.status = status;
    }
}
