/*
 * Writes reading progress and shelf entries through a DbConnection. The methods that take a
 * DbConnection expect the caller to have opened it, and they leave it open. The other two open one
 * through DatabaseManager and close it in a finally block, so each opening is paired with one
 * close even when the work fails.
 */
package com.bravano.vvportal.database.sync;

import android.content.ContentValues;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.booksync.ResponseListener;
import com.bravano.vvportal.cache.BroadcastUtil;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.logs.ErrorLogger;

public class ShelfSync {

    /**
     * Upserts the page for one book and group. It first tries an update of progress_page, and only
     * when that changes zero rows does it insert a new row, reusing the same ContentValues with
     * the two key columns added. Example: the first call for book 5, group 2 updates 0 rows and
     * inserts (5, 2, page); later calls update that row.
     */
    public static void updateProgress(DbConnection conn, int bookId, int groupId, int page) {
        ContentValues cv = new ContentValues();
        cv.put("progress_page", page);
        if (conn.update("book_progress", cv, "progress_book_id =? AND progress_group_id =?",
                new String[]{String.valueOf(bookId), String.valueOf(groupId)}) == 0) {
            cv.put("progress_book_id", bookId);
            cv.put("progress_group_id", groupId);
            conn.insert("book_progress", null, cv);
        }
    }

    /**
     * Stamps the shelf row matching user, book id and type with the current time in milliseconds,
     * the same add_time column addToShelf sets. If no row matches, nothing changes, and any
     * exception is logged and swallowed.
     */
    public static void recordOpen(int userId, int bookId, int type, int companyId, String companyIdentifier,
                                  String identifier, ResponseListener listener) {
        DbConnection conn = DatabaseManager.getInstance().openDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("add_time", System.currentTimeMillis());
            conn.update("book_shelf", cv, "member_id =? AND id =? AND type =?",
                    new String[]{String.valueOf(userId), String.valueOf(bookId), String.valueOf(type)});
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    public static void addToShelf(DbConnection conn, int memberId, int itemId, String productCode, String version,
                                  String identifier, int type, ResponseListener listener, boolean notify) {
        // Deleting first and then inserting leaves exactly one row for this member, id and type,
        // replacing any earlier ones and refreshing add_time, so a repeated call does not
        // duplicate the entry.
        conn.delete("book_shelf", "member_id =? AND id =? AND type =?",
                new String[]{String.valueOf(memberId), String.valueOf(itemId), String.valueOf(type)});
        ContentValues cv = new ContentValues();
        cv.put("member_id", memberId);
        cv.put("id", itemId);
        cv.put("type", type);
        cv.put("add_time", System.currentTimeMillis());
        conn.insert("book_shelf", null, cv);
        // The broadcast is sent only when notify is true, after the insert.
        if (notify) {
            BroadcastUtil.sendAddCollToBs();
        }
    }

    public static void addToShelf(int shelfId, int shelfType, int bookId, int bookType, String name, String cover,
                                  ResponseListener listener) {
        DbConnection conn = DatabaseManager.getInstance().openDatabase();
        try {
            // Only shelfId and shelfType reach the row, for the current user; product code,
            // version and identifier go in as null, and notify is true so the broadcast is sent.
            addToShelf(conn, BaseApplication.instance.getCurrentUser().id, shelfId, null, null, null, shelfType, listener, true);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
