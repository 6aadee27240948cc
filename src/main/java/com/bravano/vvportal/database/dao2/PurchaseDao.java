/*
 * Keeps the local purchase data for the current member in four tables (`buy_record`,
 * `period_goods`, `alipay`, `series`), reaching them through a `DbConnection` supplied by the
 * caller. On the read side, `getBuyRecords` picks the latest rows from `buy_record` and turns each
 * into a `BuyRecord` through `readBuyRecord`. That method may build the purchased book or goods
 * and attach its `PaymentInfo`, which comes from `findPeriodGoods` and `readPeriodGoods` and then
 * gets its `TeamBuyRecord` list from `loadTeamBuyRecords`. On the write side,
 * `savePeriodGoodsList` disables every `period_goods` row of an item, upserts each `PaymentInfo`
 * and rewrites its `buy_record` rows. Most queries take the member from
 * `BaseApplication.instance.getMember()`. The fill helpers clear a shared `ContentValues` before
 * refilling it, so one instance can be reused across a loop.
 */
package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.goods.entity.TeamBuyRecord;
import com.bravano.vvportal.payment.ItemStore;
import com.bravano.vvportal.model2.AlipayOrder;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.model2.BookBase;
import com.bravano.vvportal.model2.BookGoods;
import com.bravano.vvportal.model2.BuyRecord;
import com.bravano.vvportal.model2.PaymentInfo;
import com.bravano.vvportal.v0.helper.BookOpener;
import com.bravano.vvportal.goods.GoodsTypeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide singleton with no fields besides the instance, so every call works only on the
 * connection and arguments it is given.
 */
public class PurchaseDao {

    /**
     * Volatile so that a thread passing the unsynchronized null check in `getInstance` sees a
     * fully constructed object.
     */
    private static volatile PurchaseDao instance;

    private PurchaseDao() {
    }

    /**
     * Gives the item count stored on a purchased item. For a book it uses the `width` field of the
     * page size that `BookOpener` reports for that book id. For other types it builds a
     * `BookGoods` and takes element 0 of the array from `BookShelfDao.computeProgress`.
     */
    private int resolveItemCount(DbConnection connection, CourseContext ctx, int id, int type) {
        if (GoodsTypeUtil.isBook(type)) {
            return BookOpener.getInstance().queryPageSize(ctx, id).width;
        }

        BookGoods bookGoods = BookBuilder.getInstance().buildBookGoods(connection, ctx, id, false, false, null, true, -1);
        return BookShelfDao.getInstance().computeProgress(bookGoods, -1)[0];
    }

    /**
     * Double-checked locking. The first null test avoids taking the lock once the instance exists.
     * The second test, inside the lock, stops two threads that both saw null from creating two
     * instances.
     */
    public static PurchaseDao getInstance() {
        if (instance == null) {
            synchronized (PurchaseDao.class) {
                if (instance == null) {
                    instance = new PurchaseDao();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the purchased item for a buy record: a `Book` for book types and a `BookGoods` for
     * book-goods types. Any other type yields null, which makes `readBuyRecord` drop that record.
     * The purchased id list is passed through to `BookBuilder` unchanged.
     */
    private BookBase loadGoodsItem(DbConnection connection, CourseContext ctx, int id, int type, ArrayList<String> purchasedBookIds) {
        if (GoodsTypeUtil.isBook(type)) {
            return BookBuilder.getInstance().buildBook(connection, ctx, id, false, purchasedBookIds, true, true);
        } else if (GoodsTypeUtil.isBookGoods(type)) {
            return BookBuilder.getInstance().buildBookGoods(connection, ctx, id, true, false, purchasedBookIds, true, -1);
        }

        return null;
    }

    /**
     * Turns the current row of a cursor into a `PaymentInfo`. The cursor must expose every
     * `period_goods` column named here, as the null-projection queries in `findPeriodGoods` and
     * `getPeriodGoodsByItem` do. The method runs a further query per row, so the caller's cursor
     * stays open while `buy_record` is read.
     */
    private PaymentInfo readPeriodGoods(DbConnection connection, Cursor cursor) {
        int periodGoodsId = cursor.getInt(cursor.getColumnIndex("period_goods_id"));
        int periodGoodsItemId = cursor.getInt(cursor.getColumnIndex("period_goods_item_id"));
        int periodGoodsItemType = cursor.getInt(cursor.getColumnIndex("period_goods_item_type"));
        int periodGoodsStatus = cursor.getInt(cursor.getColumnIndex("period_goods_status"));
        int periodGoodsDays = cursor.getInt(cursor.getColumnIndex("period_goods_days"));
        long periodGoodsStart = cursor.getLong(cursor.getColumnIndex("period_goods_start"));
        long periodGoodsEnd = cursor.getLong(cursor.getColumnIndex("period_goods_end"));
        int periodGoodsIsActive = cursor.getInt(cursor.getColumnIndex("period_goods_is_active"));
        long periodGoodsDiscountStart = cursor.getLong(cursor.getColumnIndex("period_goods_discount_start"));
        long periodGoodsDiscountEnd = cursor.getLong(cursor.getColumnIndex("period_goods_discount_end"));
        double periodGoodsDiscountPrice = cursor.getDouble(cursor.getColumnIndex("period_goods_discount_price"));
        double periodGoodsCurPrice = cursor.getDouble(cursor.getColumnIndex("period_goods_cur_price"));
        double periodGoodsOriPrice = cursor.getDouble(cursor.getColumnIndex("period_goods_ori_price"));
        int enableInt = cursor.getInt(cursor.getColumnIndex("period_goods_enable"));
        // Only a stored 1 counts as enabled. 0, or any other number, gives false.
        // `savePeriodGoodsList` writes 0 here to disable a row.
        boolean periodGoodsEnable = enableInt == 1;
        int periodGoodChargeStatus = cursor.getInt(cursor.getColumnIndex("period_goods_charge"));
        int periodGoodDiscountStatus = cursor.getInt(cursor.getColumnIndex("period_goods_discount_status"));
        String memo = cursor.getString(cursor.getColumnIndex("period_goods_item_memo"));
        int itemSource = cursor.getInt(cursor.getColumnIndex("period_goods_item_source"));
        int itemTrial = cursor.getInt(cursor.getColumnIndex("period_goods_item_trial"));

        int saleChannel = cursor.getInt(cursor.getColumnIndex("period_goods_sale_channel"));

        int partSaleStatus = cursor.getInt(cursor.getColumnIndex("period_sale_part_status"));
        int wholeSaleStatus = cursor.getInt(cursor.getColumnIndex("period_sale_whole_status"));

        long updateTime = cursor.getLong(cursor.getColumnIndex("period_update_time"));

        int periodGoodsPartStatus = cursor.getInt(cursor.getColumnIndex("period_goods_part_status"));
        int periodGoodsPartDays = cursor.getInt(cursor.getColumnIndex("period_goods_part_days"));
        long periodGoodsPartStart = cursor.getLong(cursor.getColumnIndex("period_goods_part_start"));
        long periodGoodsPartEnd = cursor.getLong(cursor.getColumnIndex("period_goods_part_end"));
        double periodGoodsPartPrice = cursor.getDouble(cursor.getColumnIndex("period_goods_part_price"));
        int periodGoodsPartDiscountStatus = cursor.getInt(cursor.getColumnIndex("period_goods_part_discount_status"));
        double periodGoodsPartDiscountPrice = cursor.getDouble(cursor.getColumnIndex("period_goods_part_discount_price"));
        long periodGoodsPartDiscountStart = cursor.getLong(cursor.getColumnIndex("period_goods_part_discount_start"));
        long periodGoodsPartDiscountEnd = cursor.getLong(cursor.getColumnIndex("period_goods_part_discount_end"));

        // Team-buy fields of the goods itself. They sit under the `pg_` prefix to keep them apart
        // from the `buy_team_*` columns that belong to each buy record.
        int pgTeamBuyStatus = cursor.getInt(cursor.getColumnIndex("pg_team_buy_status"));
        double pgTeamBuyPrice = cursor.getDouble(cursor.getColumnIndex("pg_team_buy_price"));
        int pgTeamBuyTimes = cursor.getInt(cursor.getColumnIndex("pg_team_buy_times"));
        int pgTeamBuyTo = cursor.getInt(cursor.getColumnIndex("pg_team_buy_total"));

        PaymentInfo p = new PaymentInfo(periodGoodsId,
                periodGoodsItemId,
                periodGoodsItemType,
                periodGoodsStatus,
                periodGoodsDays,
                periodGoodsStart,
                periodGoodsEnd,
                periodGoodsIsActive,
                periodGoodsDiscountStart,
                periodGoodsDiscountEnd,
                periodGoodsDiscountPrice,
                periodGoodsCurPrice,
                periodGoodsOriPrice,
                1, periodGoodsEnable,
                periodGoodChargeStatus,
                periodGoodDiscountStatus,
                memo, itemSource, itemTrial, saleChannel,
                partSaleStatus, wholeSaleStatus, updateTime,
                periodGoodsPartStatus, periodGoodsPartDays, periodGoodsPartStart, periodGoodsPartEnd, periodGoodsPartPrice, periodGoodsPartDiscountPrice, periodGoodsPartDiscountStatus, periodGoodsPartDiscountStart, periodGoodsPartDiscountEnd, null, -1L, -1L, -1L, pgTeamBuyStatus, pgTeamBuyPrice, pgTeamBuyTimes, pgTeamBuyTo
        );

        //读取拼团信息
        loadTeamBuyRecords(connection, p);
        //设置激活状态
        ItemStore.updatePurchaseFlag(p);

        // By this point `buyRecords` and `buyStatus` have been filled from `buy_record`.
        // `ItemStore.updatePurchaseFlag` ran after that load, so it saw the attached records.
        return p;
    }

    /**
     * Builds one `BuyRecord` from the current `buy_record` row, taking one of three paths.
     * Type-wide goods get no item, no period goods, an item count of -1 and availability false.
     * When `ctx` or the id list is null, as `getBuyRecordsByGoods` passes them, the period goods
     * and availability are filled but no item is built. Otherwise the item is built and its count
     * resolved, and null comes back when no item could be built.
     */
    private BuyRecord readBuyRecord(DbConnection connection, CourseContext ctx, Cursor cursor, ArrayList<String> purchasedBookIds) {
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String identifier = cursor.getString(cursor.getColumnIndex("identifier"));
        int companyId = cursor.getInt(cursor.getColumnIndex("company_id"));
        String companyIdentifier = cursor.getString(cursor.getColumnIndex("company_identifier"));
        int buyCompanyId = cursor.getInt(cursor.getColumnIndex("buy_company_id"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int recordMemberId = cursor.getInt(cursor.getColumnIndex("member_id"));
        int goodsType = cursor.getInt(cursor.getColumnIndex("goods_type"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        double price = cursor.getDouble(cursor.getColumnIndex("price"));
        String author = cursor.getString(cursor.getColumnIndex("author"));
        String colorCover = cursor.getString(cursor.getColumnIndex("cover"));
        String categoryName = cursor.getString(cursor.getColumnIndex("category_name"));
        long time = cursor.getLong(cursor.getColumnIndex("time"));
        long start = cursor.getLong(cursor.getColumnIndex("start_time"));
        long expiration = cursor.getLong(cursor.getColumnIndex("expiration_time"));
        int periodGoodsId = cursor.getInt(cursor.getColumnIndex("buy_record_period_goods_id"));
        int buyAppId = cursor.getInt(cursor.getColumnIndex("buy_app_id"));
        String buyLessonId = cursor.getString(cursor.getColumnIndex("buy_lesson_id"));
        int partWholeStatus = cursor.getInt(cursor.getColumnIndex("part_whole_status"));
        double itemBuyPrice = cursor.getDouble(cursor.getColumnIndex("item_buy_price"));

        int buyRecordTeamBuyStatus = cursor.getInt(cursor.getColumnIndex("buy_team_buy_status"));
        int buyRecordTeamStatus = cursor.getInt(cursor.getColumnIndex("buy_team_status"));
        double buyRecordTeamBuyPrice = cursor.getDouble(cursor.getColumnIndex("buy_team_buy_price"));
        int buyRecordTeamTimes = cursor.getInt(cursor.getColumnIndex("buy_team_buy_times"));
        int buyRecordTeamTo = cursor.getInt(cursor.getColumnIndex("buy_team_buy_total"));
        long buyRecordEndTime = cursor.getLong(cursor.getColumnIndex("buy_team_buy_end"));
        int buyRecordTeamBuyId = cursor.getInt(cursor.getColumnIndex("buy_team_buy_id"));
        int buyRecordTeamBuyCnt = cursor.getInt(cursor.getColumnIndex("buy_team_buy_cnt"));

        int buyRecordIsActive = cursor.getInt(cursor.getColumnIndex("buy_is_active"));

        // Type-wide goods return here before any further query, so `buy_record_period_goods_id` is
        // read but never looked up for them.
        if (GoodsTypeUtil.isTypeWideGoods(type)) {
            return new BuyRecord(id, identifier, companyId, companyIdentifier, buyCompanyId, type, recordMemberId, goodsType, name,
                    price, colorCover, author, categoryName, -1, null, time, start, expiration, null, false, buyAppId, buyLessonId, partWholeStatus, itemBuyPrice,
                    buyRecordTeamBuyStatus, buyRecordTeamStatus, buyRecordTeamBuyPrice, buyRecordTeamTimes, buyRecordTeamTo, buyRecordEndTime, buyRecordTeamBuyId, buyRecordTeamBuyCnt, buyRecordIsActive
            );
        }

        BookBase bookBase;
        PaymentInfo periodGoods;
        boolean buyRecordAvail;

        // This branch is the lookup-only path. Validity is still computed from the row's times and
        // team status, so callers get availability without the cost of building the book.
        if (purchasedBookIds == null || ctx == null) {
            periodGoods = findPeriodGoods(connection, periodGoodsId);
            buyRecordAvail = ItemStore.isPayValid(time, start, expiration, buyRecordEndTime, buyRecordTeamStatus, buyRecordTeamBuyStatus);
            return new BuyRecord(id, identifier, companyId, companyIdentifier, buyCompanyId, type, recordMemberId, goodsType, name,
                    price, colorCover, author, categoryName, -1, null, time, start, expiration, periodGoods, buyRecordAvail, buyAppId, buyLessonId, partWholeStatus, itemBuyPrice,
                    buyRecordTeamBuyStatus, buyRecordTeamStatus, buyRecordTeamBuyPrice, buyRecordTeamTimes, buyRecordTeamTo, buyRecordEndTime, buyRecordTeamBuyId, buyRecordTeamBuyCnt, buyRecordIsActive
            );
        }

        // The book id list goes to `BookBuilder`, which receives the list of ids the member has
        // access to through series or direct purchase.
        bookBase = loadGoodsItem(connection, ctx, id, type, purchasedBookIds);

        int itemCount = resolveItemCount(connection, ctx, id, type);

        // The count above is resolved before this check, so `resolveItemCount` runs even for a
        // type whose item comes back null.
        if (bookBase == null) return null;

        // The count is written onto the item as well as passed to the `BuyRecord`, so both carry
        // the same value.
        bookBase.itemCount = itemCount;

        periodGoods = findPeriodGoods(connection, periodGoodsId);
        buyRecordAvail = ItemStore.isPayValid(time, start, expiration, buyRecordEndTime, buyRecordTeamStatus, buyRecordTeamBuyStatus);
        return new BuyRecord(id, identifier, companyId, companyIdentifier, buyCompanyId, type, recordMemberId, goodsType, name, price,
                colorCover, author, categoryName, itemCount, bookBase, time, start, expiration, periodGoods, buyRecordAvail, buyAppId, buyLessonId, partWholeStatus, itemBuyPrice,
                buyRecordTeamBuyStatus, buyRecordTeamStatus, buyRecordTeamBuyPrice, buyRecordTeamTimes, buyRecordTeamTo, buyRecordEndTime, buyRecordTeamBuyId, buyRecordTeamBuyCnt, buyRecordIsActive
        );
    }

    /**
     * Fills `values` with one `buy_record` row. The map is cleared first because callers reuse a
     * single instance across a loop, and keys left from the previous row would otherwise leak into
     * this insert. Some columns are skipped on sentinel values, so an insert leaves those columns
     * at the table default.
     */
    private void fillBuyRecordValues(ContentValues values,
                                     int id,
                                     String identifier,
                                     int companyId,
                                     String companyIdentifier,
                                     int buyCompanyId,
                                     int type,
                                     int memberId,
                                     int goodsType,
                                     long time,
                                     long start,
                                     long expiration,
                                     String name,
                                     double price,
                                     String author,
                                     String colorCover,
                                     String categoryName,
                                     int periodGoodsId,
                                     int buyAppId,
                                     String buyLessonId,
                                     int partWholeStatus,
                                     double buyItemPrice,
                                     int buyRecordTeamBuyStatus,
                                     int buyRecordTeamStatus,
                                     double buyRecordTeamBuyPrice,
                                     int buyRecordTeamBuyTimes,
                                     int buyRecordTeamBuyTotal,
                                     long buyRecordTeamEndTime,
                                     int teamBuyId,
                                     int teamBuyCnt, int buyRecordIsActive, int buyOrgId, int buyOrgType) {

        values.clear();

        values.put("buy_team_buy_status", buyRecordTeamBuyStatus);
        values.put("buy_team_status", buyRecordTeamStatus);
        values.put("buy_team_buy_price", buyRecordTeamBuyPrice);
        values.put("buy_team_buy_times", buyRecordTeamBuyTimes);
        values.put("buy_team_buy_total", buyRecordTeamBuyTotal);
        values.put("buy_team_buy_end", buyRecordTeamEndTime);
        values.put("buy_team_buy_id", teamBuyId);
        values.put("buy_team_buy_cnt", teamBuyCnt);

        // A `buyAppId` of -1 leaves `buy_app_id` out of the row, so the column keeps the table
        // default.
        if (buyAppId != -1) {
            values.put("buy_app_id", buyAppId);
        }

        values.put("buy_lesson_id", buyLessonId);

        values.put("part_whole_status", partWholeStatus);
        // An exact -1.0 leaves `item_buy_price` out of the row. Any other value, including 0, is
        // stored.
        if (buyItemPrice != -1) {
            values.put("item_buy_price", buyItemPrice);
        }

        values.put("id", id);
        values.put("identifier", identifier);
        values.put("company_id", companyId);
        values.put("company_identifier", companyIdentifier);
        values.put("buy_company_id", buyCompanyId);
        values.put("type", type);
        values.put("member_id", memberId);
        values.put("goods_type", goodsType);
        values.put("name", name);
        values.put("price", price);
        values.put("author", author);
        values.put("cover", colorCover);
        // An empty or null category is not written. `saveTeamBuyRecords` always passes "", so rows
        // it inserts never set `category_name`.
        if (!TextUtils.isEmpty(categoryName)) {
            values.put("category_name", categoryName);
        }
        values.put("time", time);
        values.put("start_time", start);
        values.put("expiration_time", expiration);
        values.put("buy_record_period_goods_id", periodGoodsId);
        values.put("buy_is_active", buyRecordIsActive);
        // `buy_org_type` takes part in the delete filters of `saveBuyRecords` and
        // `deleteBuyRecord`, and in the read filters of `getBuyRecords` and
        // `getBuyRecordsByGoods`. A row with another value survives those deletes and is not
        // listed by those reads.
        values.put("buy_org_id", buyOrgId);
        values.put("buy_org_type", buyOrgType);
    }

    /**
     * Fills `values` with one `period_goods` row. The key columns and the status, time, active,
     * enable and days fields are always written. Each optional field is written only when it is
     * not -1, or for the memo, not empty. When `savePeriodGoods` updates an existing row, a
     * skipped field keeps its stored value. For example, a `p.curPrice` of -1 leaves the old
     * current price in place.
     */
    private void fillPeriodGoodsValues(ContentValues values, PaymentInfo p) {
        values.clear();
        values.put("period_goods_id", p.periodGoodsId);
        values.put("period_goods_item_id", p.itemId);
        values.put("period_goods_item_type", p.itemType);
        values.put("period_goods_status", p.status);
        values.put("period_goods_start", p.start);
        values.put("period_goods_end", p.end);
        values.put("period_goods_is_active", p.isActive);
        // `readPeriodGoods` reads this column back as enabled only when it holds 1.
        values.put("period_goods_enable", p.enable);
        values.put("period_goods_days", p.days);
        if (p.curPrice != -1) {
            values.put("period_goods_cur_price", p.curPrice);
        }
        if (p.oriPrice != -1) {
            values.put("period_goods_ori_price", p.oriPrice);
        }
        if (p.discountStart != -1) {
            values.put("period_goods_discount_start", p.discountStart);
        }
        if (p.discountEnd != -1) {
            values.put("period_goods_discount_end", p.discountEnd);
        }
        if (p.discountPrice != -1) {
            values.put("period_goods_discount_price", p.discountPrice);
        }
        if (p.chargeStatus != -1) {
            values.put("period_goods_charge", p.chargeStatus);
        }
        if (p.discountStatus != -1) {
            values.put("period_goods_discount_status", p.discountStatus);
        }
        if (!TextUtils.isEmpty(p.itemMemo)) {
            values.put("period_goods_item_memo", p.itemMemo);
        }
        if (p.itemSource != -1) {
            values.put("period_goods_item_source", p.itemSource);
        }
        if (p.itemTrial != -1) {
            values.put("period_goods_item_trial", p.itemTrial);
        }

        if (p.saleChannel != -1) {
            values.put("period_goods_sale_channel", p.saleChannel);
        }

        if (p.partSaleStatus != -1) {
            values.put("period_sale_part_status", p.partSaleStatus);
        }
        if (p.wholeSaleStatus != -1) {
            values.put("period_sale_whole_status", p.wholeSaleStatus);
        }

        if (p.updateTime != -1) {
            values.put("period_update_time", p.updateTime);
        }

        if (p.partStatus != -1) {
            values.put("period_goods_part_status", p.partStatus);
        }

        if (p.partDays != -1) {
            values.put("period_goods_part_days", p.partDays);
        }

        if (p.partStart != -1) {
            values.put("period_goods_part_start", p.partStart);
        }

        if (p.partEnd != -1) {
            values.put("period_goods_part_end", p.partEnd);
        }

        if (p.partPrice != -1) {
            values.put("period_goods_part_price", p.partPrice);
        }

        if (p.partDiscountStatus != -1) {
            values.put("period_goods_part_discount_status", p.partDiscountStatus);
        }

        if (p.partDiscountStart != -1) {
            values.put("period_goods_part_discount_start", p.partDiscountStart);
        }

        if (p.partDiscountEnd != -1) {
            values.put("period_goods_part_discount_end", p.partDiscountEnd);
        }

        if (p.partDiscountPrice != -1) {
            values.put("period_goods_part_discount_price", p.partDiscountPrice);
        }

        if (p.teamBuyStatus != -1) {
            values.put("pg_team_buy_status", p.teamBuyStatus);
        }

        if (p.teamBuyPrice != -1) {
            values.put("pg_team_buy_price", p.teamBuyPrice);
        }

        if (p.teamBuyTimes != -1) {
            values.put("pg_team_buy_times", p.teamBuyTimes);
        }

        if (p.teamBuyTotal != -1) {
            values.put("pg_team_buy_total", p.teamBuyTotal);
        }
    }

    /**
     * Removes the current member's rows in `buy_record` for one period goods, item id and item
     * type, limited to `buy_org_type` 1. A member must be logged in, since `getMember().id` is
     * read without a null check.
     */
    private void deleteBuyRecord(DbConnection connection, int periodGoodsId, int itemId, int periodGoodItemType) {

        String deleteBuyRecordWhere = "member_id =? AND " +
                "buy_record_period_goods_id =? AND " +
                "type =? AND " +
                "id =? AND " +
                "buy_org_type =?";

        String[] deleteBuyRecordArgs = new String[]{
                String.valueOf(BaseApplication.instance.getMember().id),
                String.valueOf(periodGoodsId),
                String.valueOf(periodGoodItemType),
                String.valueOf(itemId),
                String.valueOf(1)
        };

        connection.delete("buy_record", deleteBuyRecordWhere, deleteBuyRecordArgs);
    }

    /**
     * Deletes one order by its full key. The value passed as `teamBuyId` is matched against the
     * `id` column, into which `saveAlipayOrder` writes `order.itemId`.
     */
    private void deleteAlipayOrderByNo(DbConnection connection, int payMemberId, int teamBuyId,
                                       int periodGoodsId, int periodGoodItemType,
                                       String orderNo) {
        String deleteAlipayWhere = "member_id =? AND " +
                "id =? AND " +
                "pay_order_period_goods_id =? AND " +
                "type =? AND " +
                "order_no =?";

        String[] deleteAlipayArgs = new String[]{
                String.valueOf(payMemberId),
                String.valueOf(teamBuyId),
                String.valueOf(periodGoodsId),
                String.valueOf(periodGoodItemType),
                orderNo
        };
        connection.delete("alipay", deleteAlipayWhere, deleteAlipayArgs);
    }

    //保存购买记录的拼团信息
    private void saveTeamBuyRecords(DbConnection connection, ContentValues values, PaymentInfo periodGoods, BookBase sourceData) {
        //删除原有的购买记录
        deleteBuyRecord(connection, periodGoods.periodGoodsId, periodGoods.itemId, periodGoods.itemType);

        // The value stored as `goods_type` comes from `bookType` for a `Book` and from `goodsType`
        // otherwise. The cast in the else branch means `sourceData` must be a `Book` or a
        // `BookGoods`; any other `BookBase` throws `ClassCastException`.
        int rightsFlag;

        if (sourceData instanceof Book) {
            rightsFlag = ((Book) sourceData).bookType;
        } else {
            rightsFlag = ((BookGoods) sourceData).goodsType;
        }

        // One row is inserted per team-buy record. An empty list therefore leaves the goods with
        // no rows at all after the delete above.
        for (TeamBuyRecord record : periodGoods.buyRecords) {
            // Item fields come from `sourceData`, and its `companyId` fills both `company_id` and
            // `buy_company_id`. The member comes from the app, and the active flag of the period
            // goods is copied onto every row. Times, lesson, prices, team-buy and org fields come
            // from each record.
            fillBuyRecordValues(values, sourceData.id, sourceData.identifier, sourceData.companyId, sourceData.companyIdentifier, sourceData.companyId,
                    sourceData.type, BaseApplication.instance.getMember().id, rightsFlag, record.time,
                    record.startTime, record.expirationTime, sourceData.name, sourceData.price, sourceData.author, sourceData.cover,
                    "", periodGoods.periodGoodsId, record.buyAppId, record.lessonId, record.partWholeStatus, record.itemBuyPrice, record.teamBuyStatus, record.teamStatus, record.teamBuyPrice,
                    record.teamBuyTimes, record.teamBuyTotal, record.teamBuyEndTime, record.teamBuyId,
                    record.teamBuyCnt, periodGoods.isActive, record.buyOrgId, record.buyOrgType
            );
            connection.insert("buy_record", "id", values);
        }
    }

    /**
     * Maps series ids to a comma-joined list of distinct, non-empty `series_book_id` values,
     * running one query per series. For example, series A yielding "7","9" and series B yielding
     * "9","12" give "7,9,12". The trailing comma is trimmed, and no ids give "", which `splitIds`
     * turns into an empty list.
     */
    private String getSeriesBookIds(DbConnection connection, ArrayList<Integer> validSeriesIds) {
        StringBuilder seriesBookIds = new StringBuilder();
        ArrayList<String> seriesBookArray = new ArrayList<>();
        for (Integer seriesId : validSeriesIds) {
            Cursor cursor = connection.query("series",
                    new String[]{"series_book_id"},
                    "series_id =?",
                    new String[]{String.valueOf(seriesId)},
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String bookId = cursor.getString(cursor.getColumnIndex("series_book_id"));
                    // The list tracks ids already seen, so a book shared by two series appears
                    // once in the joined string.
                    if (!TextUtils.isEmpty(bookId) && !seriesBookArray.contains(bookId)) {
                        seriesBookArray.add(bookId);
                        seriesBookIds.append(bookId);
                        seriesBookIds.append(",");
                    }
                }
            }
            connection.closeCursor(cursor);
        }
        // The guard keeps `deleteCharAt` from running on an empty builder, which would throw.
        if (seriesBookIds.length() != 0)
            seriesBookIds.deleteCharAt(seriesBookIds.length() - 1);
        return seriesBookIds.toString();
    }

    /**
     * Tells `savePeriodGoods` whether to update or insert. A row matches only when all three key
     * columns agree, so the same `period_goods_id` under another item counts as absent.
     */
    private boolean periodGoodsExists(DbConnection connection, int periodGoodsId, int periodGoodsItemId, int periodGoodsItemType) {
        Cursor cursor = connection.query("period_goods",
                new String[]{"period_goods_id"},
                "period_goods_id =? AND " +
                        "period_goods_item_id =? AND " +
                        "period_goods_item_type =?",
                new String[]{String.valueOf(periodGoodsId), String.valueOf(periodGoodsItemId), String.valueOf(periodGoodsItemType)},
                null, null, null);

        boolean exist = cursor != null && cursor.getCount() != 0;
        connection.closeCursor(cursor);
        return exist;
    }

    /**
     * Collects ids of the member's buy records of one type whose joined period goods count as
     * valid now. Status 2 needs `start_time < now < expiration_time`, status 1 needs only
     * `expiration_time > now`, and status 0 has no time test. `now` is in seconds, so for now =
     * 1000 a status-2 row from 1200 to 1500 is left out, while a status-1 row with the same times
     * is kept.
     */
    private ArrayList<Integer> getValidBuyRecordIds(DbConnection connection, int buyOrgType) {
        ArrayList<Integer> validBuyRecordIds = new ArrayList<>();
        // Epoch seconds, so the stored `start_time` and `expiration_time` must be in seconds for
        // these comparisons to hold.
        long time = System.currentTimeMillis() / 1000;
        // The comparisons are strict, so a record is left out at the exact second it starts or
        // ends. The inner join yields one row per matching `period_goods` row, so an id can appear
        // more than once in the result.
        Cursor cursor = connection.rawQuery("SELECT br.id FROM buy_record AS br INNER JOIN period_goods AS pg ON br.buy_record_period_goods_id = pg.period_goods_id WHERE br.member_id =? AND br.type =? AND " +
                        "pg.period_goods_status =?" + " AND " +
                        "br.start_time <?" + " AND " +
                        "br.expiration_time >?",
                new String[]{String.valueOf(BaseApplication.instance.getMember().id),
                        String.valueOf(buyOrgType),
                        String.valueOf(2),
                        String.valueOf(time),
                        String.valueOf(time)
                });
        if (cursor != null) {
            while (cursor.moveToNext()) {
                validBuyRecordIds.add(cursor.getInt(cursor.getColumnIndex("id")));
            }
        }
        connection.closeCursor(cursor);
        cursor = connection.rawQuery("SELECT br.id FROM buy_record AS br INNER JOIN period_goods AS pg ON br.buy_record_period_goods_id = pg.period_goods_id WHERE br.member_id =? AND br.type =? AND " +
                        "pg.period_goods_status =?" + " AND " +
                        "br.expiration_time >?",
                new String[]{String.valueOf(BaseApplication.instance.getMember().id),
                        String.valueOf(buyOrgType),
                        String.valueOf(1),
                        String.valueOf(time)
                });
        if (cursor != null) {
            while (cursor.moveToNext()) {
                validBuyRecordIds.add(cursor.getInt(cursor.getColumnIndex("id")));
            }
        }
        connection.closeCursor(cursor);

        // Status 0 has no time condition, so its records count as valid whatever their start and
        // expiration times.
        cursor = connection.rawQuery("SELECT br.id FROM buy_record AS br INNER JOIN period_goods AS pg ON br.buy_record_period_goods_id = pg.period_goods_id WHERE br.member_id =? AND br.type =? AND " +
                        "pg.period_goods_status =?", new String[]{String.valueOf(BaseApplication.instance.getMember().id),
                        String.valueOf(buyOrgType), String.valueOf(0)});

        if (cursor != null) {
            while (cursor.moveToNext()) {
                validBuyRecordIds.add(cursor.getInt(cursor.getColumnIndex("id")));
            }
        }
        connection.closeCursor(cursor);

        return validBuyRecordIds;
    }

    //按ID读取拼团信息
    private PaymentInfo findPeriodGoods(DbConnection connection, int periodGoodsId) {
        // Selects only by `period_goods_id`. If several items share that id, the loop overwrites
        // `p` and the last row read wins, although team-buy records are still loaded for each row.
        // No match returns null.
        Cursor cursor = connection.query("period_goods",
                null,
                "period_goods_id =?",
                new String[]{String.valueOf(periodGoodsId)},
                null, null, null);
        PaymentInfo p = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                p = readPeriodGoods(connection, cursor);
            }
        }
        connection.closeCursor(cursor);
        return p;

    }

    /**
     * Returns the current member's latest purchases for the app's company with `buy_org_type` 1,
     * newest first, or an empty list when no one is logged in. The purchased book ids are computed
     * once before the loop and shared by every `readBuyRecord` call. Rows whose item cannot be
     * built are skipped.
     */
    public ArrayList<BuyRecord> getBuyRecords(DbConnection connection, CourseContext ctx) {
        ArrayList<BuyRecord> buyRecords = new ArrayList<>();

        if (BaseApplication.instance.getMember() != null) {
            // Type 20 rows are grouped by type alone, so they collapse into one row. Other types
            // give one row per id and type. SQLite fills bare columns in a group with a single
            // `max()` from the row holding that maximum, so each group reports its latest
            // purchase. The final `ORDER BY` sorts the whole union by time.
            Cursor cursor = connection.rawQuery("SELECT *, max(time) FROM buy_record WHERE buy_org_type=? AND member_id=? AND buy_company_id=? AND type<>20 GROUP BY id,type" +
                            " UNION " +
                            "SELECT *, max(time) FROM buy_record WHERE buy_org_type=? AND member_id=? AND buy_company_id=? AND type=20 GROUP BY type ORDER BY time DESC",
                    new String[]{String.valueOf(1), String.valueOf(BaseApplication.instance.getMember().id), String.valueOf(BaseApplication.instance.appInfo.companyId), String.valueOf(1), String.valueOf(BaseApplication.instance.getMember().id), String.valueOf(BaseApplication.instance.appInfo.companyId)});
            ArrayList<String> ids = getPurchasedBookIds(connection);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BuyRecord buyRecord = readBuyRecord(connection, ctx, cursor, ids);
                    if (buyRecord != null) {
                        buyRecords.add(buyRecord);
                    }
                }
            }
            connection.closeCursor(cursor);
        }
        return buyRecords;
    }

    /**
     * Splits a comma-joined id string: null or "" gives an empty list, and "3,5" gives ["3","5"].
     * `String.split` keeps inner empty pieces, so "3,,5" yields an empty string in the middle, but
     * it drops trailing empty pieces.
     */
    public ArrayList<String> splitIds(String param) {
        ArrayList<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(param)) Collections.addAll(result, param.split(","));
        return result;
    }

    public void clearBuyRecords(DbConnection connection) {
        // "1=1" matches every row, so this empties `buy_record` for all members and all org types.
        connection.delete("buy_record", "1=1", (String[]) null);
    }

    /**
     * Looks up the first `member` row with `member_type` 2 and purges that member's local purchase
     * data. The web-url series cleanup runs even when no such member is found. `oldMemberId` is
     * used only by `MemberDataManager`. `buy_record` rows and orders of type 20 are kept.
     */
    public void clearMemberPurchases(DbConnection connection, int oldMemberId) {
        Cursor cursor = connection.query(
                "member",
                new String[]{"member_id"},
                "member_type =?",
                new String[]{String.valueOf(2)},
                null, null, null);

        int newMemberId = -1;

        // Only the first matching row is read. If there is none, `newMemberId` stays -1 and the
        // member-specific deletes below are skipped.
        if (cursor != null && cursor.moveToNext()) {
            newMemberId = cursor.getInt(cursor.getColumnIndex("member_id"));
        }
        connection.closeCursor(cursor);

        WebUrlSeriesDao.getInstance().deleteWebUrlSeriesByStatus(connection);

        if (newMemberId != -1) {
            MemberDataManager.getInstance().clearMemberData(connection, newMemberId, oldMemberId);
            connection.delete("buy_record", "member_id =? AND type <>?", new String[]{String.valueOf(newMemberId), String.valueOf(20)});
            deleteAlipayOrdersByType(connection, newMemberId, 20);
            TeamBuyManager.getInstance().deleteMemberTeamBuys(connection, newMemberId);
        }
    }

    /**
     * The filter is `type <> ?`, so this deletes every order of the member except those of the
     * given type. `clearMemberPurchases` passes 20 to keep type 20 orders.
     */
    public void deleteAlipayOrdersByType(DbConnection connection, int memberId, int type) {
        String deleteWhere = "member_id =? AND type <>?";
        String[] deleteArgs = new String[]{String.valueOf(memberId), String.valueOf(type)};
        connection.delete("alipay", deleteWhere, deleteArgs);
    }

    /**
     * Deletes by the same key columns as `deleteAlipayOrderByNo` minus `order_no`, so every order
     * number for that member, item and goods is removed.
     */
    public void deleteAlipayOrder(DbConnection connection, int memberId, int teamBuyId, int goodsId, int goodsType) {
        String deleteWhere = "member_id =? AND id =? AND pay_order_period_goods_id =? AND type =?";
        String[] deleteArgs = new String[]{String.valueOf(memberId), String.valueOf(teamBuyId), String.valueOf(goodsId), String.valueOf(goodsType)};
        connection.delete("alipay", deleteWhere, deleteArgs);
    }

    /**
     * Upserts one `period_goods` row on its three-part key. Because `fillPeriodGoodsValues` clears
     * `values`, a caller may pass a map still holding earlier keys, as `savePeriodGoodsList` does.
     */
    public void savePeriodGoods(DbConnection connection, ContentValues values, PaymentInfo p) {
        fillPeriodGoodsValues(values, p);

        if (periodGoodsExists(connection, p.periodGoodsId, p.itemId, p.itemType)) {
            connection.update("period_goods",
                    values,
                    "period_goods_id =? AND " +
                            "period_goods_item_id =? AND " +
                            "period_goods_item_type =?",
                    new String[]{String.valueOf(p.periodGoodsId), String.valueOf(p.itemId), String.valueOf(p.itemType)});
        } else {
            connection.insert("period_goods",
                    "period_goods_id",
                    values);
        }
    }

    public void deleteOrder(DbConnection connection, AlipayOrder order) {
        //删除订单
        PaymentInfo pInfo = order.periodGoods;
        // A missing period goods maps to 0, the same value `saveAlipayOrder` stores in that case,
        // so such an order can still be matched and deleted.
        int goodsId = pInfo == null ? 0 : pInfo.periodGoodsId;
        deleteAlipayOrderByNo(connection,
                order.memberId,
                order.itemId,
                goodsId,
                order.type,
                order.orderNo);
    }

    public void updateAlipayPayStatus(DbConnection connection, AlipayOrder order, int payStatus) {
        //更新订单的支付状态信息
        ContentValues orderValue = new ContentValues();
        orderValue.put("pay_status", payStatus);
        PaymentInfo pInfo = order.periodGoods;
        // Uses the same 0 for missing period goods and the same five key columns as
        // `saveAlipayOrder`, so the update hits the row that method wrote.
        int goodsId = pInfo == null ? 0 : pInfo.periodGoodsId;
        String orderWhere = "member_id =? AND id =? AND pay_order_period_goods_id =? AND type =? AND order_no =?";
        String[] orderArgs = new String[]{String.valueOf(order.memberId), String.valueOf(order.itemId), String.valueOf(goodsId), String.valueOf(order.type), order.orderNo};
        connection.update("alipay", orderValue, orderWhere, orderArgs);
    }

    //获取拼团信息
    public void loadTeamBuyRecords(DbConnection connection, PaymentInfo periodGoods) {
        // With no logged-in member this returns early and leaves `buyRecords` and `buyStatus` as
        // constructed.
        if (BaseApplication.instance.getMember() == null) return;
        // Reads every row of the member for this period goods, whatever its `type` or
        // `buy_org_type`.
        Cursor cursor = connection.query("buy_record",
                null,
                "buy_record_period_goods_id =? AND member_id =?",
                new String[]{String.valueOf(periodGoods.periodGoodsId), String.valueOf(BaseApplication.instance.getMember().id)}, null, null, null);
        List<TeamBuyRecord> records = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long purchaseTime = cursor.getLong(cursor.getColumnIndex("time"));
                long effectiveDate = cursor.getLong(cursor.getColumnIndex("start_time"));
                long expiredDate = cursor.getLong(cursor.getColumnIndex("expiration_time"));
                int partOrWhole = cursor.getInt(cursor.getColumnIndex("part_whole_status"));
                String lessonId = cursor.getString(cursor.getColumnIndex("buy_lesson_id"));

                int buyRecordTeamBuyStatus = cursor.getInt(cursor.getColumnIndex("buy_team_buy_status"));
                int buyRecordTeamStatus = cursor.getInt(cursor.getColumnIndex("buy_team_status"));
                double buyRecordTeamBuyPrice = cursor.getDouble(cursor.getColumnIndex("buy_team_buy_price"));
                int buyRecordTeamTimes = cursor.getInt(cursor.getColumnIndex("buy_team_buy_times"));
                int buyRecordTeamTo = cursor.getInt(cursor.getColumnIndex("buy_team_buy_total"));
                long buyRecordEndTime = cursor.getLong(cursor.getColumnIndex("buy_team_buy_end"));
                int buyRecordTeamBuyId = cursor.getInt(cursor.getColumnIndex("buy_team_buy_id"));
                int buyRecordTeamBuyCnt = cursor.getInt(cursor.getColumnIndex("buy_team_buy_cnt"));

                double itemPrice = cursor.getDouble(cursor.getColumnIndex("item_buy_price"));
                int buyAppId = cursor.getInt(cursor.getColumnIndex("buy_app_id"));
                int buyOrgId = cursor.getInt(cursor.getColumnIndex("buy_org_id"));
                int buyOrgType = cursor.getInt(cursor.getColumnIndex("buy_org_type"));


                // Availability is computed per record from its own purchase, start, expiration and
                // team-buy end times and its team statuses.
                boolean avail = ItemStore.isPayValid(purchaseTime, effectiveDate, expiredDate, buyRecordEndTime, buyRecordTeamStatus, buyRecordTeamBuyStatus);

                TeamBuyRecord record = new TeamBuyRecord(purchaseTime, effectiveDate, expiredDate, partOrWhole, lessonId, avail, buyRecordTeamBuyStatus, buyRecordTeamStatus, buyRecordTeamBuyPrice, buyRecordTeamTimes,
                        buyRecordTeamTo, buyRecordEndTime, buyRecordTeamBuyId, buyRecordTeamBuyCnt, itemPrice, buyAppId, buyOrgId, buyOrgType);

                records.add(record);
            }
        }
        // `buyStatus` becomes 1 when the member has no records for this goods and 2 when at least
        // one exists, the same 1/2 pair that `getPurchaseStatus` returns.
        boolean status = records.isEmpty();
        periodGoods.buyStatus = status ? 1 : 2;
        periodGoods.buyRecords = records;

        connection.closeCursor(cursor);
    }

    //保存购买记录
    public void saveBuyRecords(DbConnection connection, ArrayList<BuyRecord> buyRecords) {
        // Replaces every `buy_org_type` 1 row of the current member with the given list. The
        // delete runs first, so an empty list leaves the member with no such rows. A member must
        // be logged in, since `getMember().id` is read without a null check.
        ContentValues value = new ContentValues();
        connection.delete("buy_record",
                "member_id =? AND " +
                        "buy_org_type =?",
                new String[]{String.valueOf(BaseApplication.instance.getMember().id),
                        String.valueOf(1)});

        for (BuyRecord b : buyRecords) {
            PaymentInfo pInfo = b.periodGoods;
            // A record without period goods is stored with -1 as `buy_record_period_goods_id`,
            // unlike orders, which use 0.
            int pId = pInfo == null ? -1 : pInfo.periodGoodsId;
            // `buyOrgId` -1 and `buyOrgType` 1 are fixed here. Type 1 keeps these rows visible to
            // `getBuyRecords` and in reach of the next delete above.
            fillBuyRecordValues(value,
                    b.id, //id,
                    b.identifier,//identifier,
                    b.companyId, //companyId,
                    b.companyIdentifier,//companyIdentifier,
                    b.buyCompanyId, //buyCompanyId,
                    b.type,//type,
                    b.memberId,//memberId,
                    b.goodsType,//goodsType,
                    b.time,//time,
                    b.startTime,//start,
                    b.expirationTime,//expiration,
                    b.name,//name,
                    b.price,//price,
                    b.author,//author,
                    b.cover,//cover,
                    b.categoryName,//categoryName,
                    pId,
                    b.buyAppId,//buyAppId,
                    b.buyLessonId,//buyLessonId,
                    b.partWholeStatus,//partWholeStatus,
                    b.itemBuyPrice,//buyItemPrice,
                    b.teamBuyStatus,//buyRecordTeamBuyStatus,
                    b.teamStatus,//buyRecordTeamStatus,
                    b.teamBuyPrice,//buyRecordTeamBuyPrice,
                    b.teamBuyTimes,//buyRecordTeamBuyTimes,
                    b.teamBuyTotal,//buyRecordTeamBuyTotal,
                    b.teamBuyEndTime,//buyRecordTeamEndTime
                    b.teamBuyId,//teamBuyId
                    b.teamBuyCnt,//teamBuyCnt
                    b.isActive,//isActive
                    -1,
                    1
            );

            connection.insert("buy_record", "id", value);
        }
    }

    //保存拼团的信息
    public void savePeriodGoodsList(DbConnection connection, List<PaymentInfo> periodGoodsList, BookBase sourceData) {
        // An empty list returns before the disabling update, so an item with no period goods left
        // keeps its old rows enabled.
        if (periodGoodsList.isEmpty()) return;
        // The item id and type come from the first entry only. Entries for another item in the
        // same list are upserted without being disabled first.
        PaymentInfo first = periodGoodsList.get(0);
        //先将该商品的所有拼团设为不可用
        String where =
                "period_goods_item_id =? AND " +
                        "period_goods_item_type =?";
        String[] args = new String[]{
                String.valueOf(first.itemId),
                String.valueOf(first.itemType)
        };
        // This map holds the disable flag for the update, then is reused, and cleared, by each
        // `fill` call in the loop.
        ContentValues value = new ContentValues();
        value.put("period_goods_enable", 0);
        connection.update("period_goods", value, where, args);
        // 保存拼团信息到数据库，并且填写购买记录
        for (PaymentInfo p : periodGoodsList) {
            // Saving writes the entry's own enable value, so only goods present in the list can
            // become enabled again after the blanket disable. `saveTeamBuyRecords` then replaces
            // that goods' buy records with its `buyRecords`.
            savePeriodGoods(connection, value, p);
            saveTeamBuyRecords(connection, value, p, sourceData);
        }

    }

    /**
     * Takes the ids of valid type-2 buy records, uses them as series ids, and returns the books of
     * those series as strings.
     */
    public ArrayList<String> getPurchasedBookIds(DbConnection connection) {
        ArrayList<Integer> validSeriesIds = getValidBuyRecordIds(connection, 2);
        String seriesBookIdsStr = getSeriesBookIds(connection, validSeriesIds);
        return splitIds(seriesBookIdsStr);
    }

    /**
     * Series books come first, then the ids of valid type-1 records are appended. The `contains`
     * check drops duplicates, including repeats from the join in `getValidBuyRecordIds`.
     */
    public ArrayList<String> queryPurchaseList(DbConnection connection) {
        ArrayList<String> purchasedBookIds = getPurchasedBookIds(connection);
        for (Integer bookId : getValidBuyRecordIds(connection, 1)) {
            if (!purchasedBookIds.contains(String.valueOf(bookId))) {
                purchasedBookIds.add(String.valueOf(bookId));
            }
        }
        return purchasedBookIds;
    }

    /**
     * Returns every `period_goods` row for one item, including disabled ones. Each entry carries
     * its team-buy records and purchase flag from `readPeriodGoods`. No rows give an empty list.
     */
    public ArrayList<PaymentInfo> getPeriodGoodsByItem(DbConnection connection, int itemId, int itemType) {
        ArrayList<PaymentInfo> list = new ArrayList<>();
        Cursor cursor = connection.query("period_goods",
                null,
                "period_goods_item_id =? AND period_goods_item_type =?",
                new String[]{String.valueOf(itemId), String.valueOf(itemType)},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PaymentInfo periodGoods = readPeriodGoods(connection, cursor);
                list.add(periodGoods);
            }
        }
        connection.closeCursor(cursor);
        return list;
    }

    /**
     * Lists one goods' buy records with `buy_org_type` 1 for a given member and company, newest
     * first. Type-wide goods match on type alone and ignore `goodsId`. Nulls are passed for the
     * context and id list, so no item is built and each record's item count is -1 unless the goods
     * are type-wide.
     */
    public List<BuyRecord> getBuyRecordsByGoods(DbConnection connection, int goodsId, int goodsType, int buyCompanyId, int memberId) {
        String selection;
        String[] selectionArgs;
        List<BuyRecord> buyRecords = new ArrayList<>();

        if (GoodsTypeUtil.isTypeWideGoods(goodsType)) {
            selection = "buy_org_type=? AND type=? AND buy_company_id=? AND member_id=?";
            selectionArgs = new String[]{String.valueOf(1), String.valueOf(goodsType), String.valueOf(buyCompanyId), String.valueOf(memberId)};
        } else {
            selection = "buy_org_type=? AND id=? AND type=? AND buy_company_id=? AND member_id=?";
            selectionArgs = new String[]{String.valueOf(1), String.valueOf(goodsId), String.valueOf(goodsType), String.valueOf(buyCompanyId), String.valueOf(memberId)};
        }

        Cursor cursor = connection.query("buy_record",
                null,
                selection,
                selectionArgs,
                null,
                null,
                "time DESC "
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                BuyRecord buyRecord = readBuyRecord(connection, null, cursor, null);
                if (buyRecord != null) {
                    buyRecords.add(buyRecord);
                }
            }
            // The cursor is closed only inside the non-null branch, so a null cursor never reaches
            // `closeCursor` here.
            connection.closeCursor(cursor);
        }
        return buyRecords;
    }

    //删除该会员的所有支付宝订单
    public void deleteMemberAlipayOrders(DbConnection connection, int memberId) {
        // Removes every order of the member regardless of pay status, type or goods.
        connection.delete("alipay", "member_id =?", new String[]{String.valueOf(memberId)});
    }

    /**
     * Deletes any order with the same five-part key before inserting, so saving an order again
     * replaces the earlier row instead of duplicating it. A missing period goods is stored as 0.
     */
    public void saveAlipayOrder(DbConnection connection, AlipayOrder order) {
        PaymentInfo pInfo = order.periodGoods;
        int goodsId = pInfo == null ? 0 : pInfo.periodGoodsId;
        String deleteWhere = "id =? AND type =? AND pay_order_period_goods_id =? AND member_id =? AND order_no =?";
        String[] deleteArgs = new String[]{String.valueOf(order.itemId), String.valueOf(order.type), String.valueOf(goodsId), String.valueOf(order.memberId), order.orderNo};
        connection.delete("alipay", deleteWhere, deleteArgs);

        ContentValues value = new ContentValues();
        value.put("id", order.itemId);
        value.put("identifier", order.identifier);
        value.put("type", order.type);
        value.put("company_id", order.companyId);
        value.put("company_identifier", order.companyIdentifier);
        value.put("member_id", order.memberId);
        value.put("pay_status", order.payStatus);
        value.put("order_no", order.orderNo);
        value.put("time", order.time);
        value.put("name", order.name);
        value.put("price", order.price);
        value.put("pay_method", order.payMethod);
        value.put("pay_order_period_goods_id", goodsId);
        connection.insert("alipay", "id", value);
    }

    /**
     * Returns 2 when the member has a record for this period goods with `part_whole_status` 1, and
     * 1 otherwise. Records with another `part_whole_status` do not count. A member must be logged
     * in.
     */
    public int getPurchaseStatus(DbConnection connection, int periodGoodsId) {
        //判断购买状态
        Cursor cursor = connection.query("buy_record",
                new String[]{"buy_record_period_goods_id"},
                "buy_record_period_goods_id =? AND " +
                        "part_whole_status =? AND " +
                        "member_id =?",
                new String[]{String.valueOf(periodGoodsId), String.valueOf(1), String.valueOf(BaseApplication.instance.getMember().id)},
                null, null, null);

        boolean exists = cursor != null && cursor.getCount() != 0;
        connection.closeCursor(cursor);
        return exists ? 2 : 1;
    }

    public boolean hasPendingAlipayOrder(DbConnection connection, int memberId) {
        boolean hasAliPayPending = false;

        // Before counting, this deletes every order with pay status 1 for all members, so calling
        // it changes the `alipay` table.
        connection.delete("alipay", "pay_status =?", new String[]{String.valueOf(1)});
        // Only status 3 or 0 counts as pending. For example, one order at 3 and one at 2 give a
        // count of 1, so the method returns true.
        String selection = "member_id =? AND (pay_status =? OR pay_status =?)";

        Cursor cursor = connection.query("alipay",
                new String[]{"id"},
                selection,
                new String[]{
                        String.valueOf(memberId),
                        String.valueOf(3),
                        String.valueOf(0)}, null, null, null);

        int count = cursor != null ? cursor.getCount() : 0;

        connection.closeCursor(cursor);

        if (count != 0) {
            hasAliPayPending = true;
        }

        return hasAliPayPending;
    }
}
