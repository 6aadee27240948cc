/*
 * Singleton that looks up the download task stored for a book and user. It returns a task holding
 * only its width and height, or null when no row matches or the query gives no cursor.
 */
package com.bravano.vvportal.sync.download;

import android.database.Cursor;

import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.network.download.book.bean.DownloadTask;

public class DownloadTaskRepository {

    private static volatile DownloadTaskRepository instance = null;

    private DownloadTaskRepository() {}

    public static DownloadTaskRepository getInstance() {
        if (instance == null) {
            synchronized (DownloadTaskRepository.class) {
                if (instance == null) instance = new DownloadTaskRepository();
            }
        }
        return instance;
    }

    public DownloadTask queryTask(CourseContext cb, int bookId, int userId) {
        DownloadTask task = null;
        Cursor c = cb.query("download_task", null, "task_book_id =? AND task_user_id =?",
                new String[]{String.valueOf(bookId), String.valueOf(userId)}, null, null, null);
        // Only the first matching row is read, and closeCursor is called even when c is null or
        // empty.
        if (c != null && c.moveToNext()) {
            task = new DownloadTask();
            // getColumnIndex gives -1 for a missing column, and getInt then throws.
            task.width = c.getInt(c.getColumnIndex("task_width"));
            task.height = c.getInt(c.getColumnIndex("task_height"));
        }
        cb.closeCursor(c);
        return task;
    }
}
