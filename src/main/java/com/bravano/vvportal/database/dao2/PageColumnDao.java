/*
 * Keeps, per channel and book, the column_is_over and column_count values in the page_column
 * table. The save method is an upsert: it checks for an existing (channel_id, book_id) row and
 * then updates that row or inserts a new one. The value -1 marks a field as not set, so that field
 * is left out of the write.
 */
package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.entity.PageColumn;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.model2.Book;

import java.util.List;

public class PageColumnDao {

    private PageColumnDao() {}

    /**
     * Lazy singleton with double-checked locking on a volatile field.
     */
    public static PageColumnDao getInstance() {
        if (instance == null) {
            synchronized (PageColumnDao.class) {
                if (instance == null) instance = new PageColumnDao();
            }
        }
        return instance;
    }

    private static volatile PageColumnDao instance = null;

    /**
     * The caller supplies cv, and it is cleared first, so one object can be reused across many
     * books.
     */
    public void saveChannelColumn(DbConnection conn, ContentValues cv, Book b, int channelId) {
        cv.clear();
        cv.put("book_id", b.id);
        // Leaving out a -1 value means an update keeps the column's existing value instead of
        // overwriting it with -1.
        if (channelId != -1) {
            cv.put("channel_id", channelId);
        }
        if (b.columnIsOver != -1) {
            cv.put("column_is_over", b.columnIsOver);
        }
        if (b.columnCount != -1) {
            cv.put("column_count", b.columnCount);
        }
        // The existence check runs with the same channelId and book id that the update's where
        // clause uses.
        if (hasChannelColumn(conn, channelId, b.id)) {
            conn.update("page_column", cv,
                    "book_id =? AND channel_id =?",
                    new String[]{String.valueOf(b.id), String.valueOf(channelId)});
        } else {
            conn.insert("page_column", "channel_id", cv);
        }
    }

    public void saveChannelColumns(DbConnection c, List<Book> list, int channelId) {
        ContentValues cv = new ContentValues();
        for (Book b : list) {
            saveChannelColumn(c, cv, b, channelId);
        }
    }

    public boolean hasChannelColumn(DbConnection c, int channelId, int bookId) {
        String sql = "channel_id =? AND book_id =?";
        String[] wa = new String[]{String.valueOf(channelId), String.valueOf(bookId)};
        Cursor cursor = c.query("page_column", new String[]{"column_is_over"}, sql, wa, null, null, null);
        // Only the row count matters here, so a single column is selected. A null cursor counts as
        // no row.
        boolean has = cursor != null && cursor.getCount() != 0;
        c.closeCursor(cursor);
        return has;
    }

    public PageColumn queryChannelColumn(DbConnection conn, int channelId, int bookId) {
        PageColumn c = null;
        String sql = "channel_id =? AND book_id =?";
        String[] wa = new String[]{String.valueOf(channelId), String.valueOf(bookId)};
        // Returns the first matching row as a PageColumn, or null when no row matches.
        Cursor cursor = conn.query("page_column", null, sql, wa, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                int is_over = cursor.getInt(cursor.getColumnIndex("column_is_over"));
                int column_count = cursor.getInt(cursor.getColumnIndex("column_count"));
                c = new PageColumn(channelId, bookId, column_count, is_over);
            }
        }
        conn.closeCursor(cursor);
        return c;
    }

}
