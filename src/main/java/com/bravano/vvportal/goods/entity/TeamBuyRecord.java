/*
 * Serializable record of one group-buy purchase, holding its prices, counts and timestamps, all
 * set by the constructor. The constructor also splits the comma-separated lessonId into goodsIds,
 * and isValid combines two of the stored fields into one check.
 */
package com.bravano.vvportal.goods.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TeamBuyRecord implements Serializable {

    public long time;

    public long startTime;

    public long expirationTime;

    public int partWholeStatus;

    public String lessonId;

    public boolean purchased;

    public int teamBuyStatus;

    public int teamStatus;

    public double teamBuyPrice;

    public int teamBuyTimes;

    public int teamBuyTotal;

    public long teamBuyEndTime;

    public int teamBuyId;

    public int teamBuyCnt;

    public double itemBuyPrice;

    public int buyAppId;

    public int buyOrgId;

    public int buyOrgType;

    /**
     * Filled only by the constructor from lessonId, and left empty when lessonId is null or empty.
     */
    public List<String> goodsIds = new ArrayList<>();

    public TeamBuyRecord(long time, long startTime, long expirationTime, int partWholeStatus, String lessonId,
                         boolean purchased, int teamBuyStatus, int teamStatus, double teamBuyPrice, int teamBuyTimes,
                         int teamBuyTotal, long teamBuyEndTime, int teamBuyId, int teamBuyCnt, double itemBuyPrice,
                         int buyAppId, int buyOrgId, int buyOrgType) {
        this.time = time;
        this.startTime = startTime;
        this.expirationTime = expirationTime;
        this.partWholeStatus = partWholeStatus;
        this.lessonId = lessonId;
        this.purchased = purchased;
        this.teamBuyStatus = teamBuyStatus;
        this.teamStatus = teamStatus;
        this.teamBuyPrice = teamBuyPrice;
        this.teamBuyTimes = teamBuyTimes;
        this.teamBuyTotal = teamBuyTotal;
        this.teamBuyEndTime = teamBuyEndTime;
        this.teamBuyId = teamBuyId;
        this.teamBuyCnt = teamBuyCnt;
        this.itemBuyPrice = itemBuyPrice;
        this.buyAppId = buyAppId;
        this.buyOrgId = buyOrgId;
        this.buyOrgType = buyOrgType;
        // TextUtils.isEmpty is true for null as well as "", so a missing lessonId never reaches
        // split.
        if (!TextUtils.isEmpty(lessonId)) {
            // Pieces are not trimmed, so "12, 34" yields "12" and " 34". String.split drops
            // trailing empty pieces, so "12,34," yields two ids, while "12,,34" yields three ids
            // with an empty one in the middle.
            goodsIds.addAll(Arrays.asList(lessonId.split(",")));
        }
    }

    /**
     * True only when purchased is set and partWholeStatus equals 1; any other status, including 0,
     * gives false.
     */
    public boolean isValid() {
        return purchased && partWholeStatus == 1;
    }
}
