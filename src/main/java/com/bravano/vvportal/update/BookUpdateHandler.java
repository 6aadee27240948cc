/*
 * Turns book load and sync outcomes into broadcasts through BroadcastUtil, each carrying the book
 * id under KEY_BOOK_ID. canLoad allows loading whenever ApiClient allows requests. Only
 * onBookUpdated reads the database, to attach the queried book under KEY_BOOK. The other notify
 * methods send just the action and the id.
 */
package com.bravano.vvportal.update;

import android.content.Intent;

import com.bravano.vvportal.booksync.ApiClient;
import com.bravano.vvportal.cache.BroadcastUtil;
import com.bravano.vvportal.database.dao2.BookBuilder;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.network.download.book.bean.DownloadTask;

import java.sql.SQLException;

public class BookUpdateHandler {

    /**
     * Receivers match on these action strings, so changing a value stops any receiver registered
     * for the old one.
     */
    public static final String ACTION_BOOK_UPDATED = "book_updated";

    public static final String ACTION_LOAD_FAILED = "book_load_failed";

    public static final String ACTION_SYNC_SUCCEEDED = "book_sync_succeeded";

    public static final String ACTION_SYNC_FAILED = "book_sync_failed";

    private static volatile BookUpdateHandler instance;

    private BookUpdateHandler() {
    }

    public static BookUpdateHandler getInstance() {
        if (instance == null) {
            synchronized (BookUpdateHandler.class) {
                if (instance == null) {
                    instance = new BookUpdateHandler();
                }
            }
        }
        return instance;
    }

    private static void send(String action, int bookId) {
        BroadcastUtil.sendBroadcast(new Intent(action).putExtra("KEY_BOOK_ID", bookId));
    }

    public boolean canLoad(DownloadTask task) {
        return ApiClient.canRequest();
    }

    public void onBookUpdated(DbConnection dbConnection, CourseContext courseContext, DownloadTask task, long updateTime) {
        // The book is queried on the caller's thread with the given connections and placed in the
        // Intent, so its type must fit a putExtra overload, either Parcelable or Serializable.
        BroadcastUtil.sendBroadcast(new Intent(ACTION_BOOK_UPDATED).putExtra("KEY_BOOK_ID", task.bookId)
                .putExtra("KEY_BOOK", BookBuilder.getInstance().queryBook(dbConnection, courseContext, task.bookId)));
    }

    public void notifyLoadFailed(DbConnection dbConnection, CourseContext courseContext, int bookId, int courseId) {
        send(ACTION_LOAD_FAILED, bookId);
    }

    public void notifySyncSucceeded(DbConnection dbConnection, CourseContext courseContext, DownloadTask task) {
        send(ACTION_SYNC_SUCCEEDED, task.bookId);
    }

    public void notifySyncFailed(DbConnection dbConnection, CourseContext courseContext, DownloadTask task) throws SQLException {
        send(ACTION_SYNC_FAILED, task.bookId);
    }
}
