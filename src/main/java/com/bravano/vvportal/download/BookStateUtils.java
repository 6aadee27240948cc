/*
 * Writes book-level and file-level download state into the download_info, download_task and
 * file_info tables through a CourseContext. Each helper fixes its own numeric status code.
 * Book-level status changes send an item-success broadcast for that book, while pausing or
 * resuming all books sends one list-update broadcast. Progress values are not stored; they are
 * only broadcast.
 */
package com.bravano.vvportal.download;

import android.content.ContentValues;
import android.content.Intent;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.cache.BroadcastUtil;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.download.progress.ProgressReporter;
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.network.download.book.bean.DownloadItem;
import com.bravano.vvportal.network.download.book.bean.DownloadTask;

public class BookStateUtils {

    /**
     * The application's pending-book fields are reset only when they refer to this id, so clearing
     * a different book leaves them alone.
     */
    public static void clearState(int id) {
        BaseApplication app = BaseApplication.instance;
        if (app.pendingBookId == id) {
            app.pendingBookId = -1;
            app.pendingBookFlag = false;
        }
    }

    /**
     * Sends the item-success broadcast with the book goods type; it is used after every
     * single-book status write.
     */
    public static void updateBookState(int bookId) {
        BroadcastUtil.sendUpdateItemSuccess(bookId, GoodsTypeUtil.BOOK);
    }

    private static void setBookStatus(CourseContext cc, int bookId, int status) {
        ContentValues cv = new ContentValues();
        cv.put("download_status", status);
        cc.update("download_info", cv, "download_book_id =?", new String[]{String.valueOf(bookId)});
        updateBookState(bookId);
    }

    /**
     * The identifier and company id are ignored; this overload always writes status 4.
     */
    public static void updateBookState(CourseContext cc, String identifier, int bookId, int companyId) {
        setBookStatus(cc, bookId, 4);
    }

    public static void updateBookState(CourseContext cc, DownloadTask task, boolean finished) {
        // A finished task writes status 3, an unfinished one status 4.
        setBookStatus(cc, task.bookId, finished ? 3 : 4);
    }

    public static void setAllPaused(CourseContext cc, boolean paused) {
        ContentValues cv = new ContentValues();
        // Swaps between the two codes: pausing turns every row with status 4 into 2, resuming
        // turns 2 back into 4, and rows with other statuses are left unchanged.
        cv.put("download_status", paused ? 2 : 4);
        cc.update("download_info", cv, "download_status =?", new String[]{paused ? "4" : "2"});
        BroadcastUtil.sendUpdateItemList();
    }

    public static void saveTask(CourseContext cc, DownloadTask task) {
        String[] key = new String[]{String.valueOf(task.bookId), task.userId};
        // Deleting first replaces any earlier row for the same book and user instead of adding
        // another beside it.
        cc.delete("download_task", "task_book_id =? AND task_user_id =?", key);
        ContentValues cv = new ContentValues();
        cv.put("task_book_id", task.bookId);
        cv.put("task_user_id", task.userId);
        cv.put("task_width", task.width);
        cv.put("task_height", task.height);
        cc.insert("download_task", null, cv);
    }

    /**
     * Updates the file row identified by book id and file index; the helpers below pass 1 for
     * downloading, 3 for saved, 4 for paused and 5 for failed.
     */
    public static void updateStatus(CourseContext cc, int status, int bookId, int index) {
        ContentValues cv = new ContentValues();
        cv.put("file_status", status);
        cc.update("file_info", cv, "file_book_id =? AND file_index =?",
                new String[]{String.valueOf(bookId), String.valueOf(index)});
    }

    public static void markDownloading(CourseContext cc, int bookId, int index) {
        updateStatus(cc, 1, bookId, index);
    }

    public static void onItemSaved(CourseContext cc, int bookId, int index) {
        updateStatus(cc, 3, bookId, index);
    }

    public static void pauseItem(CourseContext cc, int bookId, int index) {
        updateStatus(cc, 4, bookId, index);
    }

    public static void onItemFailed(CourseContext cc, int bookId, int index) {
        updateStatus(cc, 5, bookId, index);
    }

    public static void updateDownloadingProgress(CourseContext cc, int bookId, int index, int progress) {
        // The CourseContext argument is not used; progress goes out only as a broadcast with the
        // book id, index and percentage.
        BroadcastUtil.sendBroadcast(new Intent(ProgressReporter.ACTION_DOWNLOAD_PROGRESS).putExtra("KEY_BOOK_ID", bookId)
                .putExtra("index", index).putExtra("progress", progress));
    }

    public static void updateItemProgress(DownloadItem item, float progress) {
        // The float progress is cast to int, which truncates toward zero, so 99.9 becomes 99; null
        // is passed because the context is unused.
        updateDownloadingProgress(null, item.bookId, item.index, (int) progress);
    }
}
