/*
 * Serializable purchase record whose constructor copies its thirty-three arguments into the
 * matching public fields, with no checks or derived values. item and periodGoods are stored by
 * reference, so later changes to those objects show here. The two static helpers test code values
 * passed in by the caller, not fields of any record.
 */
package com.bravano.vvportal.model2;

import java.io.Serializable;

public class BuyRecord implements Serializable {

    public int id;

    public String identifier;

    public int companyId;

    public String companyIdentifier;

    public int buyCompanyId;

    public int type;

    public int memberId;

    public int goodsType;

    public String name;

    public double price;

    public String cover;

    public String author;

    public String categoryName;

    public int itemCount;

    /**
     * Typed as BookBase, so a subclass such as BookGoods can be stored here, and serializing the
     * record serializes it too.
     */
    public BookBase item;

    public long time;

    public long startTime;

    public long expirationTime;

    public PaymentInfo periodGoods;

    public boolean avail;

    public int buyAppId;

    /**
     * Kept as one raw string; nothing in this class splits it into separate ids the way
     * TeamBuyRecord does with lessonId.
     */
    public String buyLessonId;

    public int partWholeStatus;

    public double itemBuyPrice;

    public int teamBuyStatus;

    public int teamStatus;

    public double teamBuyPrice;

    public int teamBuyTimes;

    public int teamBuyTotal;

    public long teamBuyEndTime;

    public int teamBuyId;

    public int teamBuyCnt;

    public int isActive;

    /**
     * Arguments follow field order, and many neighbours share a type, such as teamBuyTimes and
     * teamBuyTotal; swapping two of them at a call site compiles and stores the wrong values.
     */
    public BuyRecord(int id, String identifier, int companyId, String companyIdentifier, int buyCompanyId, int type,
                     int memberId, int goodsType, String name, double price, String cover, String author,
                     String categoryName, int itemCount, BookBase item, long time, long startTime,
                     long expirationTime, PaymentInfo periodGoods, boolean avail, int buyAppId, String buyLessonId,
                     int partWholeStatus, double itemBuyPrice, int teamBuyStatus, int teamStatus,
                     double teamBuyPrice, int teamBuyTimes, int teamBuyTotal, long teamBuyEndTime, int teamBuyId,
                     int teamBuyCnt, int isActive) {
        this.id = id;
        this.identifier = identifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.buyCompanyId = buyCompanyId;
        this.type = type;
        this.memberId = memberId;
        this.goodsType = goodsType;
        this.name = name;
        this.price = price;
        this.cover = cover;
        this.author = author;
        this.categoryName = categoryName;
        this.itemCount = itemCount;
        this.item = item;
        this.time = time;
        this.startTime = startTime;
        this.expirationTime = expirationTime;
        this.periodGoods = periodGoods;
        this.avail = avail;
        this.buyAppId = buyAppId;
        this.buyLessonId = buyLessonId;
        this.partWholeStatus = partWholeStatus;
        this.itemBuyPrice = itemBuyPrice;
        this.teamBuyStatus = teamBuyStatus;
        this.teamStatus = teamStatus;
        this.teamBuyPrice = teamBuyPrice;
        this.teamBuyTimes = teamBuyTimes;
        this.teamBuyTotal = teamBuyTotal;
        this.teamBuyEndTime = teamBuyEndTime;
        this.teamBuyId = teamBuyId;
        this.teamBuyCnt = teamBuyCnt;
        this.isActive = isActive;
    }

    /**
     * True only for buyType 1; the value comes from the caller, not from this record's type field.
     */
    public static boolean isTimeLimited(int buyType) {
        return buyType == 1;
    }

    /**
     * True only for tradeStatus 2; the record has no field of that name, so callers pass the code
     * in.
     */
    public static boolean isRefunded(int tradeStatus) {
        return tradeStatus == 2;
    }
}
