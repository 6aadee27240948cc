/*
 * Serializable pricing and sale settings for one item: whole and part sale periods, discounts,
 * team-buy figures and status codes, plus two derived checks. The constructor sets the pricing
 * fields from its arguments. buyStatus, buyRecords, purchasedIds and hasTeamPurchase are not among
 * those fields and keep their initial values. isUnpaid and isPayable both depend on enable, and
 * isUnpaid also needs buyStatus to equal 1.
 */
package com.bravano.vvportal.model2;

import com.bravano.vvportal.goods.entity.TeamBuyRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PaymentInfo implements Serializable {

    public int periodGoodsId;

    public int itemId;

    public int itemType;

    public int status;

    public int days;

    public long start;

    public long end;

    public int isActive;

    public long discountStart;

    public long discountEnd;

    public double discountPrice;

    /**
     * This is the value PaymentDialogFragment formats into its price line.
     */
    public double curPrice;

    public double oriPrice;

    public boolean enable;

    public int chargeStatus;

    public int discountStatus;

    public String itemMemo;

    public int itemSource;

    public int itemTrial;

    public int saleChannel;

    public int partSaleStatus;

    public int wholeSaleStatus;

    public long updateTime;

    public int partStatus;

    public int partDays;

    public long partStart;

    public long partEnd;

    public double partPrice;

    public double partDiscountPrice;

    public int partDiscountStatus;

    public long partDiscountStart;

    public long partDiscountEnd;

    public int teamBuyStatus;

    public double teamBuyPrice;

    public int teamBuyTimes;

    public int teamBuyTotal;

    /**
     * Starts at 1, so a new object with enable true reports isUnpaid as true until buyStatus is
     * changed.
     */
    public int buyStatus = 1;

    /**
     * Starts empty and the constructor does not fill it; TeamBuyRecord is Serializable, so the
     * list serializes along with this object.
     */
    public List<TeamBuyRecord> buyRecords = new ArrayList<>();

    /**
     * Empty HashSet at construction, so a repeated id is stored only once.
     */
    public Set<String> purchasedIds = new HashSet<>();

    public boolean hasTeamPurchase;

    /**
     * Arguments are positional with long runs of the same type, such as discountPrice, curPrice
     * and oriPrice; swapping two of them compiles and stores prices in the wrong fields.
     */
    public PaymentInfo(int periodGoodsId, int itemId, int itemType, int status, int days, long start, long end,
                       int isActive, long discountStart, long discountEnd, double discountPrice, double curPrice,
                       double oriPrice, int count, boolean enable, int chargeStatus, int discountStatus,
                       String itemMemo, int itemSource, int itemTrial, int saleChannel, int partSaleStatus,
                       int wholeSaleStatus, long updateTime, int partStatus, int partDays, long partStart,
                       long partEnd, double partPrice, double partDiscountPrice, int partDiscountStatus,
                       long partDiscountStart, long partDiscountEnd, Object extra, long extraStart, long extraEnd,
                       long extraTime, int teamBuyStatus, double teamBuyPrice, int teamBuyTimes, int teamBuyTotal) {
        this.periodGoodsId = periodGoodsId;
        this.itemId = itemId;
        this.itemType = itemType;
        this.status = status;
        this.days = days;
        this.start = start;
        this.end = end;
        this.isActive = isActive;
        this.discountStart = discountStart;
        this.discountEnd = discountEnd;
        this.discountPrice = discountPrice;
        this.curPrice = curPrice;
        this.oriPrice = oriPrice;
        this.enable = enable;
        this.chargeStatus = chargeStatus;
        this.discountStatus = discountStatus;
        this.itemMemo = itemMemo;
        this.itemSource = itemSource;
        this.itemTrial = itemTrial;
        this.saleChannel = saleChannel;
        this.partSaleStatus = partSaleStatus;
        this.wholeSaleStatus = wholeSaleStatus;
        this.updateTime = updateTime;
        this.partStatus = partStatus;
        this.partDays = partDays;
        this.partStart = partStart;
        this.partEnd = partEnd;
        this.partPrice = partPrice;
        this.partDiscountPrice = partDiscountPrice;
        this.partDiscountStatus = partDiscountStatus;
        this.partDiscountStart = partDiscountStart;
        this.partDiscountEnd = partDiscountEnd;
        this.teamBuyStatus = teamBuyStatus;
        this.teamBuyPrice = teamBuyPrice;
        this.teamBuyTimes = teamBuyTimes;
        this.teamBuyTotal = teamBuyTotal;
    }

    /**
     * enable true with buyStatus 1 gives true; enable true with buyStatus 2 gives false; enable
     * false gives false whatever buyStatus is.
     */
    public boolean isUnpaid() {
        return enable && buyStatus == 1;
    }

    /**
     * Depends only on enable, the first half of isUnpaid, and ignores buyStatus and all prices.
     */
    public boolean isPayable() {
        return enable;
    }
}
