/*
 * Checks on a background thread whether a chapter's resource is downloaded and reports the result,
 * together with the identifiers it was given, to a listener on the main thread. The listener may
 * be replaced at any time with setListener; once the task has finished, attaching a listener
 * replays the stored result immediately, so a caller that attaches after completion still receives
 * it.
 */
package com.bravano.vvportal.task;

import android.os.AsyncTask;

import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.hls.DownloadStatusChecker;

public class ChapterCheckTask extends AsyncTask<Void, Void, Boolean> {
    private int bookId;
    private int resourceId;
    private final int chapterId;
    private final String path;
    private final String name;
    private ChapterCheckListener listener;
    private boolean success;
    private boolean done;

    public interface ChapterCheckListener {
        void notifyResult(boolean success, int bookId, int resourceId, int chapterId, String path,
                          String name);
    }

    public ChapterCheckTask(int bookId, int resourceId, int chapterId, String path,
                            String name, ChapterCheckListener listener) {
        this.bookId = bookId;
        this.resourceId = resourceId;
        this.chapterId = chapterId;
        this.path = path;
        this.name = name;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean success = false;
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        CourseContext cc = ClassroomDatabaseHolder.getInstance().openDatabase();
        try {
            success = DownloadStatusChecker.checkDownloaded(db, cc, bookId, resourceId, true);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
            ClassroomDatabaseHolder.getInstance().closeDatabase();
        }
        return success;
    }

    public void setListener(ChapterCheckListener listener) {
        this.listener = listener;
        if (done) notifyResult();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // done is set before notifying so a listener attached later through setListener receives
        // the same result.
        done = true;
        this.success = success;
        notifyResult();
    }

    private void notifyResult() {
        if (listener != null) {
            listener.notifyResult(success, bookId, resourceId, chapterId, path, name);
        }
    }
}
