/*
 * A lazily created singleton whose fetchPageData runs handlePageData on the application executor,
 * with the main and classroom databases open. It broadcasts a page data success or fail action,
 * with the suffix added when one is given. On success it also sends sendUpdateItemListSuccess for
 * the requested id.
 */
package com.bravano.vvportal.v0.helper;

import android.content.Intent;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.booksync.ApiRequests;
import com.bravano.vvportal.cache.BroadcastUtil;

public class PageDataLoader {
    private PageDataLoader() {
    }

    /**
     * The holder class is not initialised until the first getInstance call, and JVM class
     * initialisation makes sure only one instance is created even when several threads call this
     * at the same time.
     */
    public static PageDataLoader getInstance() {
        return PageDataLoader.SingletonHolder.INSTANCE;
    }

    private void broadcastPageDataFail(int errorCode, String suffix) {
        Intent i;

        // TextUtils.isEmpty is true for both null and "". So a null suffix gives "page_data_fail",
        // not "page_data_failnull", and a suffix of "_a" gives "page_data_fail_a".
        if (!TextUtils.isEmpty(suffix))
            i = new Intent("page_data_fail" + suffix);
        else
            i = new Intent("page_data_fail");

        i.putExtra("KEY_WORKER_ERROR_CODE", errorCode);
        BroadcastUtil.sendBroadcast(i);
    }

    private void broadcastPageDataSuccess(String suffix) {
        Intent i;
        if (!TextUtils.isEmpty(suffix))
            i = new Intent("page_data_success" + suffix);
        else
            i = new Intent("page_data_success");

        BroadcastUtil.sendBroadcast(i);
    }

    public void fetchPageData(String fullUrl, int type, int id, int version, String suffix, int pid) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            CourseContext courseConnection = ClassroomDatabaseHolder.getInstance().openDatabase();

            try {
                // Only a pair whose first value is 1 counts as success; any other value broadcasts
                // a failure with code 0. The arguments 0 and "" are fixed here rather than
                // supplied by the caller.
                if (ApiRequests.handlePageData(dbConnection, courseConnection, fullUrl, type, id, version, 0, "", pid).first == 1) {
                    broadcastPageDataSuccess(suffix);
                    BroadcastUtil.sendUpdateItemListSuccess(id);
                } else {
                    broadcastPageDataFail(0, suffix);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                broadcastPageDataFail(0, suffix);
            } finally {
                // Both connections are closed in finally, so they are released whether the request
                // succeeds, fails or throws.
                DatabaseManager.getInstance().closeDatabase();
                ClassroomDatabaseHolder.getInstance().closeDatabase();
            }
        });
    }

    private static class SingletonHolder {
        private static final PageDataLoader INSTANCE = new PageDataLoader();
    }
}
