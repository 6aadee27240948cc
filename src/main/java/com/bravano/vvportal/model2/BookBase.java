/*
 * Base model for shelf items: a Serializable bag of public book fields, serializable through
 * BookSetItem. A short constructor sets id and type, and a long one sets the display fields.
 * Fields a constructor leaves out keep Java defaults, except purchasedGoodsIds, which starts
 * empty, and the two column values, which start at -1.
 */
package com.bravano.vvportal.model2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BookBase implements BookSetItem {

    public int id;

    public String name;

    public int shelfId;

    public String subtitle;

    public String publisher;

    public String language;

    public double rating;

    public double priceValue;

    public int width;

    public int height;

    public long createTime;

    public ArrayList<ContentItem> tags;

    public int type;

    public boolean newFlag;

    public String summaryEx;

    public String cover;

    public int companyId;

    public String companyIdentifier;

    public String identifier;

    public double price;

    public String author;

    public String copyright;

    public int itemCount;

    public boolean purchased;

    /**
     * Starts as an empty set, so ids can be added without a null check; the HashSet drops
     * duplicate ids.
     */
    public Set<String> purchasedGoodsIds = new HashSet<>();

    public ArrayList<PaymentInfo> payItems;

    /**
     * Starts at -1 and neither constructor changes it, so it stays -1 until assigned directly, and
     * a 0 here is always a value that was set.
     */
    public int columnCount = -1;

    public int columnIsOver = -1;

    /**
     * Every other field keeps its default: null strings and lists, zero numbers, false flags.
     */
    public BookBase(int id, int type) {
        this.id = id;
        this.type = type;
    }

    /**
     * Sets the sixteen display fields only; purchase state, price, identifiers and author stay at
     * defaults. The tags list is stored as passed and is shared with the caller.
     */
    public BookBase(int id, String name, int shelfId, String subtitle, String publisher, String language, double rating,
                    double priceValue, int width, int height, long createTime, ArrayList<ContentItem> tags, int type,
                    boolean newFlag, String summaryEx, String cover) {
        this.id = id;
        this.name = name;
        this.shelfId = shelfId;
        this.subtitle = subtitle;
        this.publisher = publisher;
        this.language = language;
        this.rating = rating;
        this.priceValue = priceValue;
        this.width = width;
        this.height = height;
        this.createTime = createTime;
        this.tags = tags;
        this.type = type;
        this.newFlag = newFlag;
        this.summaryEx = summaryEx;
        this.cover = cover;
    }

    public void setNewFlag(boolean newFlag) {
        this.newFlag = newFlag;
    }

    /**
     * Reads only the flag; purchasedGoodsIds has no effect on the result.
     */
    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
