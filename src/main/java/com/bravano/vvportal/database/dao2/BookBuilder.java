/*
 * Maps rows of the local book, series, page_item, category_new, message, service and search tables
 * into model objects, and writes books back to the book table. Lookups by id open a cursor, build
 * from its first row through the cursor-based builders, then close the cursor, so the by-id and
 * by-cursor variants share one column mapping. Series rows hold their member book ids as one
 * comma-separated string, which buildSeries and getSeriesBookIds split and resolve one book at a
 * time. Apart from its lazily created single instance the class keeps no state, and each query
 * method takes the DbConnection to use from its caller.
 */
package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.model2.BookBase;
import com.bravano.vvportal.model2.BookGoods;
import com.bravano.vvportal.model2.BookSetData;
import com.bravano.vvportal.model2.BookSetItem;
import com.bravano.vvportal.model2.CategoryItem;
import com.bravano.vvportal.model2.FileEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookBuilder {

    /**
     * Volatile so that a thread which sees a non-null value in the unlocked check of getInstance
     * also sees a fully constructed object.
     */
    private static volatile BookBuilder instance = null;

    private BookBuilder() {}

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check under the class lock stops two threads that both saw null from creating two
     * instances.
     */
    public static BookBuilder getInstance() {
        if (instance == null) {
            synchronized (BookBuilder.class) {
                if (instance == null) instance = new BookBuilder();
            }
        }
        return instance;
    }

    /**
     * Reads the cursor's current row; the caller must already have moved it onto a row of the book
     * table, and this method neither advances nor closes it. Purchase state comes from matching
     * the id as a string, so id 42 counts as purchased only if purchasedIds holds "42"; a null
     * list leaves the book unpurchased.
     */
    public Book buildBook(DbConnection conn, CourseContext ctx, Cursor c, boolean detail, ArrayList<String> purchasedIds,
                          boolean withState, boolean withRecord) {
        Book b = new Book();
        b.id = c.getInt(c.getColumnIndex("book_id"));
        b.name = c.getString(c.getColumnIndex("book_name"));
        b.bookType = c.getInt(c.getColumnIndex("book_type"));
        b.companyId = c.getInt(c.getColumnIndex("book_company_id"));
        b.companyIdentifier = c.getString(c.getColumnIndex("book_company_identifier"));
        b.identifier = c.getString(c.getColumnIndex("book_identifier"));
        b.cover = c.getString(c.getColumnIndex("book_cover"));
        // The URL field starts out as the raw cover value stored in the row.
        b.coverUrl = b.cover;
        b.author = c.getString(c.getColumnIndex("book_author"));
        b.price = c.getDouble(c.getColumnIndex("book_price"));
        b.summary = c.getString(c.getColumnIndex("book_intro"));
        b.categoryId = c.getInt(c.getColumnIndex("book_category_id"));
        b.width = c.getInt(c.getColumnIndex("book_width"));
        b.height = c.getInt(c.getColumnIndex("book_height"));
        b.pageCount = c.getInt(c.getColumnIndex("book_page_count"));
        b.trialFlag = c.getInt(c.getColumnIndex("book_trial"));
        b.updateTime = c.getLong(c.getColumnIndex("update_time"));
        b.createTime = c.getLong(c.getColumnIndex("create_time"));
        b.setPurchased(purchasedIds != null && purchasedIds.contains(String.valueOf(b.id)));
        return b;
    }

    /**
     * Returns null when no book row has this id; the cursor is handed to closeCursor on both the
     * found and the not-found path.
     */
    public Book buildBook(DbConnection conn, CourseContext ctx, int id, boolean detail, ArrayList<String> purchasedIds,
                          boolean withState, boolean withRecord) {
        Book b = null;
        Cursor c = conn.query("book", null, "book_id =?", new String[]{String.valueOf(id)}, null, null, null);
        // Only the first matching row is used.
        if (c != null && c.moveToNext()) {
            b = buildBook(conn, ctx, c, detail, purchasedIds, withState, withRecord);
        }
        conn.closeCursor(c);
        return b;
    }

    /**
     * Loads the purchased-id list on each call so the returned book carries its purchase state.
     */
    public Book queryBook(DbConnection conn, CourseContext ctx, int id) {
        return buildBook(conn, ctx, id, true, PurchaseDao.getInstance().queryPurchaseList(conn), true, true);
    }

    public Book getBook(DbConnection conn, CourseContext ctx, int id) {
        return queryBook(conn, ctx, id);
    }

    public Book findBook(DbConnection conn, CourseContext ctx, int id) {
        return getBook(conn, ctx, id);
    }

    /**
     * Counts the entries of the series' comma-separated id list, so "3,7,9" gives 3 and a missing
     * series or empty list gives 0; the ids are not checked against the book table.
     */
    public int getItemCount(DbConnection conn, int id) {
        return getSeriesBookIds(conn, String.valueOf(id)).size();
    }

    /**
     * Reads the current row of a series cursor, which the caller positions and closes. Member
     * books are loaded with one book query per id and without reading records; an id with no book
     * row is left out of subBooks while it stays in bookIds.
     */
    public BookGoods buildSeries(DbConnection conn, CourseContext ctx, Cursor c, boolean withBooks, boolean detail,
                                 ArrayList<String> purchasedIds, boolean withState, int status) {
        BookGoods g = new BookGoods(c.getInt(c.getColumnIndex("series_id")));
        g.name = c.getString(c.getColumnIndex("series_name"));
        g.goodsType = c.getInt(c.getColumnIndex("series_type"));
        g.companyId = c.getInt(c.getColumnIndex("series_company_id"));
        g.companyIdentifier = c.getString(c.getColumnIndex("series_company_identifier"));
        g.identifier = c.getString(c.getColumnIndex("series_identifier"));
        g.cover = c.getString(c.getColumnIndex("series_cover"));
        g.price = c.getDouble(c.getColumnIndex("series_current_price"));
        String bookIds = c.getString(c.getColumnIndex("series_book_id"));
        if (!TextUtils.isEmpty(bookIds)) {
            // String.split drops trailing empty pieces, so "3,7," yields 3 and 7, but an empty
            // piece in the middle such as "3,,7" reaches Integer.parseInt below, which throws
            // NumberFormatException for it.
            Collections.addAll(g.bookIds, bookIds.split(","));
        }
        for (String bookId : g.bookIds) {
            Book b = buildBook(conn, ctx, Integer.parseInt(bookId), detail, purchasedIds, withState, false);
            if (b != null) {
                g.subBooks.add(b);
            }
        }
        return g;
    }

    /**
     * Returns null when no series row has this id.
     */
    public BookGoods buildBookGoods(DbConnection conn, CourseContext ctx, int id, boolean withBooks, boolean detail,
                                    ArrayList<String> purchasedIds, boolean withState, int status) {
        BookGoods g = null;
        Cursor c = conn.query("series", null, "series_id =?", new String[]{String.valueOf(id)}, null, null, null);
        if (c != null && c.moveToNext()) {
            g = buildSeries(conn, ctx, c, withBooks, detail, purchasedIds, withState, status);
        }
        conn.closeCursor(c);
        return g;
    }

    /**
     * Reads only the series_book_id column; the result is empty when the series is missing or the
     * column is null or empty, and the ids come back as strings without being parsed.
     */
    public ArrayList<String> getSeriesBookIds(DbConnection conn, String seriesId) {
        ArrayList<String> ids = new ArrayList<>();
        Cursor c = conn.query("series", new String[]{"series_book_id"}, "series_id =?", new String[]{seriesId},
                null, null, null);
        if (c != null && c.moveToNext() && !TextUtils.isEmpty(c.getString(0))) {
            Collections.addAll(ids, c.getString(0).split(","));
        }
        conn.closeCursor(c);
        return ids;
    }

    /**
     * Replaces rather than updates: the row with this id is deleted first, so saving the same book
     * twice leaves one row. The columns written here are the same set buildBook reads back.
     */
    public void saveBook(DbConnection conn, CourseContext ctx, Book b) {
        conn.delete("book", "book_id =?", new String[]{String.valueOf(b.id)});
        ContentValues cv = new ContentValues();
        cv.put("book_id", b.id);
        cv.put("book_name", b.name);
        cv.put("book_type", b.bookType);
        cv.put("book_company_id", b.companyId);
        cv.put("book_company_identifier", b.companyIdentifier);
        cv.put("book_identifier", b.identifier);
        cv.put("book_cover", b.cover);
        cv.put("book_author", b.author);
        cv.put("book_price", b.price);
        cv.put("book_intro", b.summary);
        cv.put("book_category_id", b.categoryId);
        cv.put("book_width", b.width);
        cv.put("book_height", b.height);
        cv.put("book_page_count", b.pageCount);
        cv.put("book_trial", b.trialFlag);
        cv.put("update_time", b.updateTime);
        cv.put("create_time", b.createTime);
        conn.insert("book", null, cv);
    }

    public BookGoods loadSeriesGoods(DbConnection conn, CourseContext ctx, int id, boolean withBooks, boolean detail,
                                     ArrayList<String> purchasedIds, boolean withState, int status) {
        return buildBookGoods(conn, ctx, id, withBooks, detail, purchasedIds, withState, status);
    }

    /**
     * Builds the ordered contents of one page from page_item rows sorted by item_order. Each row's
     * item_type decides through GoodsTypeUtil.isSeries whether item_id names a series, loaded with
     * its books, or a single book; ids with no matching row are skipped. No purchase list is
     * passed, so nothing built here is marked purchased.
     */
    public ArrayList<BookSetItem> loadPageBookSets(DbConnection conn, CourseContext ctx, int pageId, int appId, int groupId,
                                                   boolean orgPage) {
        ArrayList<BookSetItem> items = new ArrayList<>();
        Cursor c = conn.query("page_item", null, "page_id =?", new String[]{String.valueOf(pageId)}, null, null, "item_order");
        while (c != null && c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("item_id"));
            BookBase item = GoodsTypeUtil.isSeries(c.getInt(c.getColumnIndex("item_type")))
                    ? buildBookGoods(conn, ctx, id, true, false, null, true, -1)
                    : buildBook(conn, ctx, id, false, null, true, true);
            if (item != null) {
                items.add(item);
            }
        }
        conn.closeCursor(c);
        return items;
    }

    /**
     * Passes -1 for the app and group ids and false for orgPage.
     */
    public ArrayList<BookSetItem> loadBookSets(DbConnection conn, CourseContext ctx, int pageId) {
        return loadPageBookSets(conn, ctx, pageId, -1, -1, false);
    }

    /**
     * A channelId of -1 drops the filter and returns the categories of every channel; any other
     * value selects that channel's rows. Results follow category_order.
     */
    public List<CategoryItem> loadCategories(DbConnection conn, int channelId) {
        List<CategoryItem> categories = new ArrayList<>();
        Cursor c = conn.query("category_new", null, channelId == -1 ? null : "category_channel_id =?",
                channelId == -1 ? null : new String[]{String.valueOf(channelId)}, null, null, "category_order");
        while (c != null && c.moveToNext()) {
            categories.add(new CategoryItem(c.getInt(c.getColumnIndex("category_id")),
                    c.getString(c.getColumnIndex("category_name")), c.getInt(c.getColumnIndex("category_book_count")),
                    c.getString(c.getColumnIndex("category_cover_url"))));
        }
        conn.closeCursor(c);
        return categories;
    }

    /**
     * Returns the given member's messages newest first by message_date.
     */
    public ArrayList<BookSetData> loadMessages(DbConnection conn, CourseContext ctx, int userId, int groupId) {
        ArrayList<BookSetData> messages = new ArrayList<>();
        Cursor c = conn.query("message", null, "message_member_id =?", new String[]{String.valueOf(userId)},
                null, null, "message_date DESC");
        while (c != null && c.moveToNext()) {
            messages.add(new BookSetData(c.getInt(c.getColumnIndex("message_id")),
                    c.getString(c.getColumnIndex("message_title")), c.getString(c.getColumnIndex("message_content")),
                    c.getString(c.getColumnIndex("message_url")), c.getLong(c.getColumnIndex("message_date")),
                    c.getInt(c.getColumnIndex("message_read")), c.getInt(c.getColumnIndex("message_type"))));
        }
        conn.closeCursor(c);
        return messages;
    }

    /**
     * Groups the member's service rows by service_type. The SparseArray finds the list already
     * made for a type, while the outer list keeps the groups in the order their type first
     * appears; since rows arrive sorted by type and then newest date, rows of types 2, 2, 5 give
     * two lists, of two entries and one.
     */
    public ArrayList<ArrayList<FileEntry>> loadServices(DbConnection conn, int userId) {
        ArrayList<ArrayList<FileEntry>> groups = new ArrayList<>();
        SparseArray<ArrayList<FileEntry>> byType = new SparseArray<>();
        Cursor c = conn.query("service", null, "service_member_id =?", new String[]{String.valueOf(userId)},
                null, null, "service_type, service_date DESC");
        while (c != null && c.moveToNext()) {
            int type = c.getInt(c.getColumnIndex("service_type"));
            ArrayList<FileEntry> group = byType.get(type);
            if (group == null) {
                group = new ArrayList<>();
                byType.put(type, group);
                groups.add(group);
            }
            group.add(new FileEntry(type, userId, c.getString(c.getColumnIndex("service_title")),
                    c.getLong(c.getColumnIndex("service_date")), c.getString(c.getColumnIndex("service_url")),
                    c.getString(c.getColumnIndex("service_content")), c.getInt(c.getColumnIndex("service_read_type")), 0));
        }
        conn.closeCursor(c);
        return groups;
    }

    /**
     * Reads one column from every row of a table; the single-column projection is why index 0 is
     * read.
     */
    private ArrayList<String> loadStrings(DbConnection conn, String table, String column, String orderBy) {
        ArrayList<String> values = new ArrayList<>();
        Cursor c = conn.query(table, new String[]{column}, null, null, null, null, orderBy);
        while (c != null && c.moveToNext()) {
            values.add(c.getString(0));
        }
        conn.closeCursor(c);
        return values;
    }

    public ArrayList<String> loadSearchKeywords(DbConnection conn) {
        return loadStrings(conn, "search_keyword", "keyword", "keyword_order");
    }

    /**
     * Most recent search comes first.
     */
    public ArrayList<String> loadSearchRecords(DbConnection conn) {
        return loadStrings(conn, "search_record", "keyword", "search_time DESC");
    }
}
