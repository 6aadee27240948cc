/*
 * Runs keyword suggestions and full book searches on the application executor and reports the
 * results as broadcast Intents, not bus events. Both entry points query through ApiRequests and
 * then pass the returned list to notifySearchSuccess. If an exception is thrown, they call
 * notifySearchFail with error code 0 instead. The flag chooses between the keyword and search
 * action families, and the suffix appended to the action lets a receiver listen only for the calls
 * it started.
 */
package com.bravano.vvportal.v0.helper;

import android.content.Intent;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.booksync.ApiRequests;
import com.bravano.vvportal.cache.BroadcastUtil;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model2.Book;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchWorker {

    /**
     * Only the main database is opened here; the handler returns a list of strings that becomes
     * the broadcast data.
     */
    public static void searchKeywords(final int flag, final String keyword, final String suffix) {
        BaseApplication.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
                try {
                    ArrayList<String> resultList = ApiRequests.handleKeywords(dbConnection, keyword);
                    notifySearchSuccess(flag, resultList, suffix);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    notifySearchFail(0, flag, suffix);
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        });
    }

    public static void searchAndNotify(final int flag, final String keyword, final String suffix) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            // Book search also needs the classroom database, so both are opened, and both are
            // closed in finally in the reverse of the opening order.
            CourseContext courseContext = ClassroomDatabaseHolder.getInstance().openDatabase();
            try {
                ArrayList<Book> result = ApiRequests.handleSearchResult(dbConnection, courseContext, keyword);
                notifySearchSuccess(flag, result, suffix);
            } catch (Exception e) {
                ErrorLogger.log(e);
                notifySearchFail(0, flag, suffix);
            } finally {
                ClassroomDatabaseHolder.getInstance().closeDatabase();
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    // Flag 90 marks a keyword search; the action name gets the suffix appended.
    private static void notifySearchSuccess(int flag, Object object, String name) {
        // Both callers pass an ArrayList, which is Serializable, so the cast a few lines down
        // holds and putExtra takes the Serializable overload to carry the whole list.
        Intent broadcastIntent = new Intent();
        if (flag == 90) {
            broadcastIntent.setAction("search_keyword_success" + name);
        } else {
            broadcastIntent.setAction("search_search_success" + name);
        }
        broadcastIntent.putExtra("KEY_WORKER_FLAG", flag);
        broadcastIntent.putExtra("KEY_WORKER_DATA", (Serializable) object);
        BroadcastUtil.sendBroadcast(broadcastIntent);
    }

    /**
     * With flag 90 and suffix "_home" the action becomes search_keyword_fail_home, and any other
     * flag gives search_search_fail_home; both callers pass errorCode 0.
     */
    private static void notifySearchFail(int errorCode, int flag, String name) {
        Intent broadcastIntent = new Intent();
        if (flag == 90) {
            broadcastIntent.setAction("search_keyword_fail" + name);
        } else {
            broadcastIntent.setAction("search_search_fail" + name);
        }
        broadcastIntent.putExtra("KEY_WORKER_ERROR_CODE", errorCode);
        broadcastIntent.putExtra("KEY_WORKER_FLAG", flag);
        BroadcastUtil.sendBroadcast(broadcastIntent);
    }
}
