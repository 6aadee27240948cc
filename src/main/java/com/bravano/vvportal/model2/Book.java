/*
 * Models one book with its listing metadata, purchase information, ad images and media sections.
 * The full constructor copies the metadata and then groups mediaList into a sorted list of
 * SectionEntry rows, so sections exist only when media were passed in. Ad images and their rule
 * are not loaded at construction: loadImages reads them from ADDatabase by id and shelfId, and the
 * image accessors return their empty results until both are present. Purchase and type queries
 * read purchaseInfo, bookType and the shared app settings, while equals and hashCode use one
 * shared set of listing fields.
 */
package com.bravano.vvportal.model2;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.ADDatabase;
import com.bravano.vvportal.database.entity.BookAd;
import com.bravano.vvportal.database.entity.BookAdRule;
import com.bravano.vvportal.database.model.BookExpand;
import com.bravano.vvportal.image.ImageUrlUtils;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;
import com.bravano.vvportal.record.BookRecord;
import com.bravano.vvportal.record.StudyRecord;
import com.bravano.vvportal.goods.GoodsTypeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 书籍相关数据，一本书一个对象
 */
public class Book extends BookBase implements Serializable {

    /**
     * isUnrestricted returns false while this is null.
     */
    public PageRange pageRange;


    public long updateTime;

    public int orderIndex;

    public int shelfOrder;
    public int pageCount;
    public int chapterCount;
    public int trialFlag;
    public int visibility;
    
    public String category;
    public BookRecord progressRecord;

    public String coverUrl;
    public String summary;
    public int categoryId;
    public String keywords;
    public int state;
    @Deprecated
    public int legacyFlag;

    public long startTime;
    public long endTime;
    public int bookType;
    public int modeFlags;
    public int formatFlags;
    public StudyRecord readRecord;
    public StudyRecord bookmarkRecord;
    public double progressRatio;

    /**
     * Filled together with extraInfo by loadImages; hasImages needs both to be set.
     */
    private List<BookAd> images;
    private BookAdRule extraInfo;

    public BookExpand purchaseInfo;
    public List<HlsUrlBuilder> mediaList;
    public List<SectionEntry> sections;
    public int shelfOrder2;
    public int layoutFlag;

    /**
     * Static form of getPurchaseType for a BookExpand that is not attached to a book: it gives 2
     * for bookKind 2 and 1 otherwise, including for null.
     */
    public static int resolveType(BookExpand bookExpand) {
        return isSubscriptionInfo(bookExpand) ? 2 : 1;
    }

    public void setExtraInfo(BookAdRule bookAdRule) {
        extraInfo = bookAdRule;
    }

    /**
     * Leaves sections null, because buildSections runs only in the full constructor.
     */
    public Book() {
        super(-1, 1);
    }

    public void setImages(List<BookAd> images) {
        this.images = images;
    }

    /**
     * Passes the shared metadata up to BookBase and then sets this class's own fields;
     * buildSections has to stay after the mediaList assignment because it reads that field.
     */
    public Book(int id, String title, int shelfId, String subtitle, String publisher, String coverUrl, String summary, int categoryId,
                String language, double rating, double price, String keywords, int state, int legacyFlag, int width, int height,
                long createTime, long startTime, long endTime, double priceValue, int modeFlags, int bookType,
                float progress, int formatFlags, ArrayList<ContentItem> tags, boolean newFlag, String summaryEx,
                String coverUrlEx, List<HlsUrlBuilder> mediaList, int chapterCount, int layoutFlag, int pageCount,
                int orderIndex, int shelfOrder, long updateTime, int trialFlag, int visibility) {
        super(id, title, shelfId, subtitle, publisher, language, rating, price, width, height, createTime, tags, 1, newFlag, summaryEx, coverUrl);

        this.trialFlag = trialFlag;
        this.visibility = visibility;

        // 更新时间，排列顺序
        this.updateTime = updateTime;
        this.orderIndex = orderIndex;
        this.shelfOrder = shelfOrder;

        //资源数据
        this.pageCount = pageCount;
        this.chapterCount = chapterCount;
        this.layoutFlag = layoutFlag;
        this.category = coverUrlEx;
        this.mediaList = mediaList;

        this.coverUrl = coverUrl;
        this.categoryId = categoryId;
        this.summary = summary;
        this.keywords = keywords;
        this.state = state;
        this.legacyFlag = legacyFlag;
        this.startTime = startTime;
        this.endTime = endTime;
        this.price = priceValue;
        this.bookType = bookType;
        this.modeFlags = modeFlags;
        this.formatFlags = formatFlags;
        buildSections();
        setNewFlag(newFlag);
    }

    @SuppressLint("UseSparseArrays")
    private void buildSections() {
        // With no media the method returns early and sections keeps its current value.
        if(mediaList == null || mediaList.isEmpty()) {
            return;
        }

        List<SectionEntry> tmpSections = new ArrayList<>();
        HashMap<Integer, Set<Integer>> sectionPageMap = new HashMap<>();
        for(HlsUrlBuilder hlsUrlBuilder : mediaList) {
            // Repeated pageIds within one section collapse into one because pages are kept in a
            // HashSet.
            Set<Integer> pageSet = sectionPageMap.get(hlsUrlBuilder.sectionId);
            if(pageSet == null) {
                pageSet = new HashSet<>();
                sectionPageMap.put(hlsUrlBuilder.sectionId, pageSet);
            }
            pageSet.add(hlsUrlBuilder.pageId);
        }

        Set<Integer> sectionSet = sectionPageMap.keySet();

        tmpSections.add(new SectionEntry(0, Integer.MAX_VALUE, Integer.MAX_VALUE));
        for(Integer sectionId : sectionSet) {
            tmpSections.add(new SectionEntry(1, sectionId, Integer.MAX_VALUE));
            Set<Integer> pageSet = sectionPageMap.get(sectionId);
            if(pageSet != null) {
                if(pageSet.size() != 1) {
                    tmpSections.add(new SectionEntry(2, sectionId, Integer.MAX_VALUE));
                }
                addSectionEntries(tmpSections, sectionId, pageSet);
            }
        }

        // Order comes from SectionEntry's own comparison, and whichever row sorts first is the one
        // marked selected.
        Collections.sort(tmpSections);

        SectionEntry firstEntry = tmpSections.get(0);
        firstEntry.selected = true;

        sections = tmpSections;
    }

    private void addSectionEntries(List<SectionEntry> tmpSections, Integer key, Set<Integer> pageSet) {
        for(Integer pageId : pageSet) {
            tmpSections.add(new SectionEntry(2, key, pageId));
        }
    }

    //是否包含广告
    public boolean isExtraAvailable() {
        // False when no rule has been loaded; otherwise true only for ad status 1.
        return extraInfo != null && extraInfo.getAdStatus() == 1;
    }

    /**
     * Runs three database lookups directly, one after another: relation ids for this id and
     * shelfId, the ads with those ids, and the rule for the same pair. Both setters run afterwards
     * and replace earlier values even when the lookups find nothing.
     */
    public void loadImages() {
        ADDatabase db = ADDatabase.getInstance(BaseApplication.instance);

        List<Integer> imageIds = db.bookAdRelationDao().findByBookId(id, shelfId);
        List<BookAd> images = db.bookAdDao().findByIds(imageIds);
        BookAdRule bookAdRule = db.bookAdRuleDao().findByBookIdAndClassroomId(id, shelfId);
        setImages(images);

        setExtraInfo(bookAdRule);
    }

    //第一幅广告图的APP内页面索引
    public int getFirstImageIndex() {
        // Returns 0 both when there are no images and when the first ad's index is 0, so check
        // hasImages to tell the two apart; the stored index is narrowed to int.
        return hasImages() ? (int) images.get(0).getPageIndex() : 0;
    }

    //取得第一幅广告图的Url
    public String getFirstImageUrl() {
        // Only the first ad is used: an empty URL on it gives null even if later ads have one, and
        // a non-empty path is expanded by ImageUrlUtils.getFullUrl.
        if (hasImages()) {
            String url = images.get(0).getImageUrl();
            if (!TextUtils.isEmpty(url))
                return ImageUrlUtils.getFullUrl(url);
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Book book = (Book) o;

        if (this.id != book.id) return false;
        if (this.shelfId != book.shelfId) return false;
        if (this.categoryId != book.categoryId) return false;
        if (Double.compare(book.rating, this.rating) != 0) return false;
        if (Double.compare(book.priceValue, this.priceValue) != 0) return false;
        if (this.state != book.state) return false;
        if (this.legacyFlag != book.legacyFlag) return false;
        if (this.width != book.width) return false;
        if (this.height != book.height) return false;
        if (this.name != null ? !this.name.equals(book.name) : book.name != null) return false;
        if (this.subtitle != null ? !this.subtitle.equals(book.subtitle) : book.subtitle != null) return false;
        if (this.publisher != null ? !this.publisher.equals(book.publisher) : book.publisher != null) return false;
        if (this.coverUrl != null ? !this.coverUrl.equals(book.coverUrl) : book.coverUrl != null) return false;
        if (this.summary != null ? !this.summary.equals(book.summary) : book.summary != null) return false;
        if (this.language != null ? !this.language.equals(book.language) : book.language != null) return false;
        return this.keywords != null ? this.keywords.equals(book.keywords) : book.keywords == null;

    }

    @Override
    public int hashCode() {
        int result = this.id;
        result = 31 * result + (this.name != null ? this.name.hashCode() : 0);
        result = 31 * result + this.shelfId;
        result = 31 * result + (this.subtitle != null ? this.subtitle.hashCode() : 0);
        result = 31 * result + (this.publisher != null ? this.publisher.hashCode() : 0);
        result = 31 * result + (this.coverUrl != null ? this.coverUrl.hashCode() : 0);
        result = 31 * result + (this.summary != null ? this.summary.hashCode() : 0);
        result = 31 * result + this.categoryId;
        result = 31 * result + (this.language != null ? this.language.hashCode() : 0);
        long temp = Double.doubleToLongBits(this.rating);
        result = 31 * result + (int) (temp ^ temp >>> 32);
        temp = Double.doubleToLongBits(this.priceValue);
        result = 31 * result + (int) (temp ^ temp >>> 32);
        result = 31 * result + (this.keywords != null ? this.keywords.hashCode() : 0);
        result = 31 * result + this.state;
        result = 31 * result + this.legacyFlag;
        result = 31 * result + this.width;
        result = 31 * result + this.height;
        return result;
    }

    //是否按订阅方式
    public boolean isSubscription() {
        // A null purchaseInfo reads as not a subscription.
        return purchaseInfo != null && purchaseInfo.bookKind == 2;
    }

    //购买类型，返回 1 为单本，2 为订阅
    public int getPurchaseType() {
        return isSubscription() ? 2 : 1;
    }
    public boolean isTrialMode(){
        // Depends on the shared settings' vipEnabled, which stays false until AppSettings.setItems
        // finds a VIP item; trialFlag must also be 1.
        return BaseApplication.instance.appSettings.isVipEnabled() && this.trialFlag == 1 ;
    }
    public boolean isOneTimePurchase() {
        // Needs bookKind 1 explicitly, so a book without purchaseInfo is neither one-time nor
        // subscription, while getPurchaseType still returns 1 for it.
        return purchaseInfo != null && purchaseInfo.bookKind == 1;
    }

    public static boolean isSubscriptionInfo(BookExpand bookExpand) {
        return bookExpand != null && bookExpand.bookKind == 2;
    }

    public boolean isMainType() {
        return GoodsTypeUtil.isMainType(bookType);
    }

    public boolean isPlainType() {
        return GoodsTypeUtil.isPlainType(bookType);
    }

    public boolean isOtherType() {
        return GoodsTypeUtil.isOtherType(bookType);
    }

    public boolean isExtraTypeOne() {
        return GoodsTypeUtil.isExtraType(bookType);
    }

    public boolean hasImages() {
        return images != null && !images.isEmpty() && extraInfo != null;
    }

    public boolean hasAnyFlag() {
        return isMainType() || isExtraTypeOne();
    }

    public boolean isUnrestricted() {
        // True only when a range exists and both its start and end pages are 0.
        return pageRange != null && pageRange.startPage == 0 && pageRange.endPage == 0;
    }

    public boolean isPublic() {
        return visibility == 1;
    }
    public boolean hasLayoutFlag(){
        return this.isLayoutFlag();
    }
    public boolean isLayoutFlag(){
        return this.layoutFlag==1;
    }

    @Override
    public String toString() {
        // Prints only the id, so books that differ in every other field print the same.
        return "Book{" +
                "id=" + id +
                '}';
    }
}
