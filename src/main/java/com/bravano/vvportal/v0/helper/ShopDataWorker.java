/*
 * Runs two background loads, the buy list and a page data request, and reports each result as a
 * broadcast with a fixed action and no extras. sendSuccessAction, sendFailAction, dispatchAction
 * and dispatchIntent all build a bare Intent from the action and broadcast it, so which one is
 * used does not change what receivers get.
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

public class ShopDataWorker {
    static void sendSuccessAction(String action) {
        dispatchAction(action);
    }

    public static void loadBuyList(String urlFull, int pageType) {
        BaseApplication.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only the main database is opened for the buy list, and it is closed in finally
                // whatever the outcome.
                DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
                try {
                    int code = ApiRequests.handleBuyList(dbConnection, urlFull, pageType);
                    // A return code of 1 means success. Any other code, or an exception,
                    // broadcasts "get_buy_list_fail".
                    if (code == 1) {
                        sendSuccessAction("get_buy_list_success");
                    } else {
                        sendFailAction("get_buy_list_fail");
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    sendFailAction("get_buy_list_fail");
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        });
    }

    static void sendFailAction(String action) {
        dispatchIntent(action);
    }

    private static void dispatchIntent(String action) {
        BroadcastUtil.sendBroadcast(new Intent(action));
    }

    private static void dispatchAction(String action) {
        Intent intent = new Intent(action);
        BroadcastUtil.sendBroadcast(intent);
    }

    public static void loadPageData(String fullUrl) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            CourseContext courseConnection = ClassroomDatabaseHolder.getInstance().openDatabase();

            try {
                // Passes fixed values for the type, id, version, page and pid that
                // PageDataLoader.fetchPageData takes from its caller.
                if (ApiRequests.handlePageData(dbConnection, courseConnection, fullUrl, 8, 5, 1503998927, 0, ""
                        , -1).first == 1) {
                    dispatchAction("get_page_data_success");
                    // On success this sends the item list update with no id, whereas
                    // PageDataLoader sends sendUpdateItemListSuccess with the requested id.
                    BroadcastUtil.sendUpdateItemList();
                } else {
                    dispatchIntent("get_page_data_fail");
                }

            } catch (Exception e) {
                ErrorLogger.log(e);
                dispatchIntent("get_page_data_fail");
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                ClassroomDatabaseHolder.getInstance().closeDatabase();
            }
        });
    }
}
