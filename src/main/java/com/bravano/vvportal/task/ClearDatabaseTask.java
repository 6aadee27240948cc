/*
 * Asks SyncService.requestClear to clear data and, when it returns 1, deletes all book tables
 * through BookDataCleaner plus the current user's class-book rows and every course-template
 * refresh time, then reports the int result to a listener on the main thread. As in the other
 * tasks here, setListener replays a result that has already arrived.
 */
package com.bravano.vvportal.task;

import android.os.AsyncTask;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.database.ClassroomDatabase;
import com.bravano.vvportal.database.dao3.BookDataCleaner;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.download.LockHolder;
import com.bravano.vvportal.helper.SyncService;
import com.bravano.vvportal.logs.ErrorLogger;

public class ClearDatabaseTask extends AsyncTask<Void, Void, Integer> {
    private ClearDatabaseListener listener;
    private int result;
    private boolean done;

    public interface ClearDatabaseListener {
        void notifyResult(int result);
    }

    public ClearDatabaseTask(ClearDatabaseListener listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Result codes as produced here: -1 when storage is not mounted or anything outside the
        // inner try throws, such as a null current user; 0 when requestClear itself throws;
        // otherwise whatever requestClear returns. Local data is deleted only for 1.
        int result = -1;

        // Both connection holders are opened before the storage check and closed in finally, even
        // when nothing else runs.
        DatabaseManager.getInstance().openDatabase();
        CourseContext cc = ClassroomDatabaseHolder.getInstance().openDatabase();

        try {
            if (CacheFiles.isSdCardMounted()) {
                // The request and the deletions run under the shared LockHolder lock, so other
                // code synchronizing on it cannot run its locked section meanwhile.
                synchronized (LockHolder.getInstance().getLock()) {
                    result = 0;
                    try {
                        result = SyncService.requestClear();
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                    if (result == 1) {
                        BookDataCleaner.deleteAllTables(cc);

                        ClassroomDatabase db = ClassroomDatabase.getInstance(BaseApplication.instance);
                        db.userClassBookDao().deleteByUserId(
                                BaseApplication.instance.getCurrentUser().id);
                        db.courseTemplateRefreshTimeDao().deleteAll();
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            result = -1;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
            ClassroomDatabaseHolder.getInstance().closeDatabase();
        }

        return result;
    }

    public void setListener(ClearDatabaseListener listener) {
        this.listener = listener;
        if (done) notifyResult(result);
    }

    @Override
    protected void onPostExecute(Integer result) {
        done = true;
        this.result = result;
        notifyResult(result);
    }

    private void notifyResult(int result) {
        if (listener != null) {
            listener.notifyResult(result);
        }
    }
}
