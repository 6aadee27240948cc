/*
 * Reads and replaces the single book_kind value stored per book id in the book_expand table, using
 * one lazily created shared instance.
 */
package com.bravano.vvportal.database.dao3;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.model.BookExpand;

public class BookExpandDao {

    private static volatile BookExpandDao instance = null;

    private BookExpandDao() {}

    /**
     * The volatile field and the lock on the class make concurrent first calls build only one
     * instance.
     */
    public static BookExpandDao getInstance() {
        if (instance == null) {
            synchronized (BookExpandDao.class) {
                if (instance == null) {
                    instance = new BookExpandDao();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the query gives no cursor or no row; if several rows share the id, only
     * the first is read.
     */
    public BookExpand getBookExpand(CourseContext cb, int bookId) {
        String where = "book_id =?";
        String[] whereCondition = new String[]{String.valueOf(bookId)};

        Cursor c = cb.query("book_expand", null, where, whereCondition, null, null, null);

        BookExpand bookExpand = null;
        if (c != null) {
            if (c.moveToNext()) {
                int bookKind = c.getInt(c.getColumnIndex("book_kind"));
                bookExpand = new BookExpand(bookKind, bookId);
            }
            cb.closeCursor(c);
        }
        return bookExpand;
    }

    /**
     * Works as a replace: the row for the id is deleted first, so repeated saves leave a single
     * row for the book instead of adding inserts.
     */
    public void saveBookExpand(CourseContext cb, BookExpand bookExpand) {
        String where = "book_id =?";
        String[] whereValue = new String[]{String.valueOf(bookExpand.bookId)};
        cb.delete("book_expand", where, whereValue);

        ContentValues cv = new ContentValues();
        cv.put("book_id", bookExpand.bookId);
        cv.put("book_kind", bookExpand.bookKind);

        cb.insert("book_expand", null, cv);
    }

}
