/*
 * Runs the "more" request on the application executor with both the main and classroom database
 * connections open. It then broadcasts "more_success" plus suffix carrying the Serializable
 * result, or "more_fail" plus suffix carrying an error code. Because the suffix is appended to
 * both actions, a receiver registered for one suffix only gets results for requests made with that
 * suffix.
 */
package com.bravano.vvportal.v0.helper;

import android.content.Intent;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.booksync.ApiRequests;
import com.bravano.vvportal.cache.BroadcastUtil;

import java.io.Serializable;

public class MoreWorker {
    static void notifyMoreFail(int errorCode, String suffix) {
        broadcastMoreFail(errorCode, suffix);
    }

    public static void requestMore(String suffix, String fullUrl) {
        BaseApplication.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
                // Both connections are opened before the request. They are closed in finally in
                // reverse order, so the classroom connection closes first even when handleMore
                // throws.
                CourseContext courseConnection = ClassroomDatabaseHolder.getInstance().openDatabase();

                try {
                    Serializable result = ApiRequests.handleMore(dbConnection, courseConnection, fullUrl);
                    broadcastMoreSuccess(result, suffix);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    // Exceptions are always reported with error code 0.
                    notifyMoreFail(0, suffix);
                } finally {
                    ClassroomDatabaseHolder.getInstance().closeDatabase();
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        });
    }

    private static void broadcastMoreFail(int errorCode, String suffix) {
        Intent i = new Intent("more_fail" + suffix);
        i.putExtra("KEY_WORKER_ERROR_CODE", errorCode);
        BroadcastUtil.sendBroadcast(i);
    }

    private static void broadcastMoreSuccess(Serializable result, String suffix) {
        Intent i = new Intent("more_success" + suffix);
        i.putExtra("KEY_WORKER_DATA", result);
        BroadcastUtil.sendBroadcast(i);
    }
}
