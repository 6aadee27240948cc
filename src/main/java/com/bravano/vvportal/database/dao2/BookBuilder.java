package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.model2.BookGoods;

import java.util.ArrayList;
import java.util.Collections;

public class BookBuilder {

    private static volatile BookBuilder instance = null;

    private BookBuilder() {}

    public static BookBuilder getInstance() {
        if (instance == null) {
            synchronized (BookBuilder.class) {
                if (instance == null) instance = new BookBuilder();
            }
        }
        return instance;
    }

    public Book buildBook(DbConnection conn, CourseContext ctx, Cursor c, boolean detail, ArrayList<String> purchasedIds,
                          boolean withState, boolean withRecord) {
        Book b = new Book();
        b.id = c.getInt(c.getColumnIndex("book_id"));
        b.name = c.getString(c.getColumnIndex("book_name"));
        b.rightsFlags = c.getInt(c.getColumnIndex("book_type"));
        b.companyId = c.getInt(c.getColumnIndex("book_company_id"));
        b.companyIdentifier = c.getString(c.getColumnIndex("book_company_identifier"));
        b.identifier = c.getString(c.getColumnIndex("book_identifier"));
        b.cover = c.getString(c.getColumnIndex("book_cover"));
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
        return b;
    }

    public Book buildBook(DbConnection conn, CourseContext ctx, int id, boolean detail, ArrayList<String> purchasedIds,
                          boolean withState, boolean withRecord) {
        Book b = null;
        Cursor c = conn.query("book", null, "book_id =?", new String[]{String.valueOf(id)}, null, null, null);
        if (c != null && c.moveToNext()) {
            b = buildBook(conn, ctx, c, detail, purchasedIds, withState, withRecord);
        }
        conn.closeCursor(c);
        return b;
    }

    public Book queryBook(DbConnection conn, CourseContext ctx, int id) {
        return buildBook(conn, ctx, id, true, null, true, true);
    }

    public Book getBook(DbConnection conn, CourseContext ctx, int id) {
        return queryBook(conn, ctx, id);
    }

    public int getItemCount(DbConnection conn, int id) {
        return getSeriesBookIds(conn, String.valueOf(id)).size();
    }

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

    public void saveBook(DbConnection conn, CourseContext ctx, Book b) {
        conn.delete("book", "book_id =?", new String[]{String.valueOf(b.id)});
        ContentValues cv = new ContentValues();
        cv.put("book_id", b.id);
        cv.put("book_name", b.name);
        cv.put("book_type", b.rightsFlags);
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
}
