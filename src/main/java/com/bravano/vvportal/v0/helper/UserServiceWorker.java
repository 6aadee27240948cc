/*
 * Handles account-side server calls: personal actions and data, service checks, item activation,
 * and paged personal and message lists. The work runs on the application executor, and most
 * methods open the shared database around one ApiRequests handler and close it in finally.
 * Outcomes reach the UI in three ways: broadcasts keyed by flags 80 to 83 through
 * broadcastPersonalSuccess and broadcastPersonalFail; fixed activate or get_service broadcasts, or
 * PageResultHelper callbacks; and EventBus events for the paged fetches. Activation runs in two
 * stages: requestService sends the request, then activateAndSync stores the result, updates the
 * shelf and order status, and reports.
 */
package com.bravano.vvportal.v0.helper;

import android.content.Intent;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.booksync.ApiClient;
import com.bravano.vvportal.booksync.ApiRequests;
import com.bravano.vvportal.booksync.ResponseListener;
import com.bravano.vvportal.cache.BroadcastUtil;
import com.bravano.vvportal.common.Config;
import com.bravano.vvportal.common.PageResultHelper;
import com.bravano.vvportal.payment.ItemStore;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.database.sync.ShelfSync;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model2.ItemInfo;
import com.bravano.vvportal.prefs.TimeHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.Map;

public class UserServiceWorker {

    /**
     * Only a handler result of exactly 1 counts as success, and it is reported with no data; any
     * other value becomes a failure with error code 0, so the handler's own value is dropped.
     */
    public static void verifyAndNotify(final int flag, final int serviceNumber, final String bookshelfUrl) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            try {
                int checkResult = ApiRequests.handlePersonalAction(dbConnection, bookshelfUrl, serviceNumber);
                if (checkResult == 1) {
                    broadcastPersonalSuccess(flag, null);
                } else {
                    broadcastPersonalFail(0, flag);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                broadcastPersonalFail(0, flag);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    // Flags: 80 user info, 81 message list, 83 personal messages, 82 buy list.
    public static void broadcastPersonalSuccess(int flag, Object object) {
        // The flag is also put back into the Intent, so one receiver can handle several flags;
        // object may be null, as verifyAndNotify and loadPersonalData pass. A flag outside the
        // four listed leaves the Intent without an action.
        Intent broadcastIntent = new Intent();
        if (flag == 80) {
            broadcastIntent.setAction("personal_user_info_success");
        } else if (flag == 81) {
            broadcastIntent.setAction("personal_message_message_success");
        } else if (flag == 83) {
            broadcastIntent.setAction("personal_message_personal_success");
        } else if (flag == 82) {
            broadcastIntent.setAction("personal_buy_list_success");
        }
        broadcastIntent.putExtra("KEY_WORKER_FLAG", flag);
        broadcastIntent.putExtra("KEY_WORKER_DATA", (Serializable) object);
        BroadcastUtil.sendBroadcast(broadcastIntent);
    }

    /**
     * Mirrors broadcastPersonalSuccess with the _fail actions; every caller in this class passes
     * errorCode 0.
     */
    public static void broadcastPersonalFail(int errorCode, int flag) {
        Intent broadcastIntent = new Intent();
        if (flag == 80) {
            broadcastIntent.setAction("personal_user_info_fail");
        } else if (flag == 81) {
            broadcastIntent.setAction("personal_message_message_fail");
        } else if (flag == 83) {
            broadcastIntent.setAction("personal_message_personal_fail");
        } else if (flag == 82) {
            broadcastIntent.setAction("personal_buy_list_fail");
        }
        broadcastIntent.putExtra("KEY_WORKER_ERROR_CODE", errorCode);
        broadcastIntent.putExtra("KEY_WORKER_FLAG", flag);
        BroadcastUtil.sendBroadcast(broadcastIntent);
    }

    /**
     * The shelf and book values are only carried through to activateAndSync, where -1 in shelfId,
     * shelfType or bookId skips the shelf update. A null item means the outcome is broadcast
     * instead of going to PageResultHelper.
     */
    public static void requestService(final String data, final int shelfId, final int shelfType, final int bookId, final int bookType, final String bookName, final String bookCover, final ItemInfo item) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                ApiClient.postActivate(data, new ResponseListener() {
                    @Override
                    public void onResponse(String response, Map<String, String> params) {
                        // The response is handed to the executor as a new task, so the database
                        // work runs there and not inside the listener.
                        activateAndSync(response, shelfId, shelfType, bookId, bookType, bookName, bookCover, item, params);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Network errors and exceptions thrown while starting the request both end
                        // as error code 0, which reportResult then routes by item.
                        reportResult(item, 0);
                    }
                });
            } catch (Exception e) {
                ErrorLogger.log(e);
                reportResult(item, 0);
            }
        });
    }

    private static void activateAndSync(String data, final int shelfId, final int shelfType,
                                        final int bookId, final int bookType, final String bookName, final String bookCover,
                                        final ItemInfo item, Map<String, String> params) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            try {
                // A result of 1 means the activation was stored; any other value goes to
                // reportResult unchanged, so a nonzero server code reaches the receiver as is.
                int activateResult = ApiRequests.handleActivateResult(dbConnection, data, item, true, null, null, params);
                if (activateResult == 1) {
                    // The shelf is updated only when all three identifiers are set (not -1), an
                    // account exists, and the item, if there is one, is not excluded from the
                    // shelf; bookType, bookName and bookCover are not checked.
                    if (shelfId != -1 && shelfType != -1 && bookId != -1 && Config.hasAccount()) {
                        if (item == null || !item.isExcludedFromShelf()) {
                            ShelfSync.addToShelf(shelfId, shelfType, bookId, bookType, bookName, bookCover, null);
                        }
                    }
                    // Order status is refreshed for the current user after every successful
                    // activation, whether or not the shelf was changed.
                    ItemStore.retryFetchOrderStatus(BaseApplication.instance.getCurrentUser().id);
                    if (item == null) {
                        notifyActivateSuccess();
                    } else {
                        PageResultHelper.postActivateResult(item, true);
                    }
                } else {
                    reportResult(item, activateResult);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                reportResult(item, 0);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Routes a failure by item: with no item, a broadcast carries errorCode under API_RESULT; with
     * an item, PageResultHelper.postActivateError receives it. A code such as 3 reaches either
     * path unchanged.
     */
    private static void reportResult(ItemInfo item, int errorCode) {
        if (item == null) {
            notifyActivateFail(errorCode);
        } else {
            // Item callbacks get Integer.MIN_VALUE instead of 0.
            if (errorCode == 0) {
                errorCode = Integer.MIN_VALUE;
            }
            PageResultHelper.postActivateError(item, errorCode);
        }
    }

    private static void notifyActivateSuccess() {
        Intent intent = new Intent("activate_success");
        BroadcastUtil.sendBroadcast(intent);
    }

    private static void notifyActivateFail(int errorCode) {
        Intent intent = new Intent("activate_fail");
        intent.putExtra("API_RESULT", errorCode);
        BroadcastUtil.sendBroadcast(intent);
    }

    /**
     * As in verifyAndNotify, only 1 counts as success; both outcomes are fixed broadcasts with no
     * data or code attached.
     */
    public static void verifyGetService(final String data, final int shelfId) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            try {
                int checkResult = ApiRequests.handleServiceResult(dbConnection, data, shelfId);
                if (checkResult == 1) {
                    notifyGetServiceSuccess();
                } else {
                    notifyGetServiceFail();
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                notifyGetServiceFail();
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    private static void notifyGetServiceSuccess() {
        Intent intent = new Intent("get_service_success");
        BroadcastUtil.sendBroadcast(intent);
    }

    private static void notifyGetServiceFail() {
        Intent intent = new Intent("get_service_fail");
        BroadcastUtil.sendBroadcast(intent);
    }


    /**
     * The handler's return value is not used; success broadcasts the int 0, autoboxed to an
     * Integer, which passes the Serializable cast in broadcastPersonalSuccess.
     */
    public static void submitPersonalData(final int flag, final String data, final Map<String, String> params) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            try {
                ApiRequests.handlePersonalData(dbConnection, data, params);
                broadcastPersonalSuccess(flag, 0);
            } catch (Exception e) {
                ErrorLogger.log(e);
                broadcastPersonalFail(0, flag);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }


    /**
     * Flag 83 stores personal messages and broadcasts success with no data, while flag 81
     * broadcasts the message list the handler returns. Any other flag does no work and sends
     * nothing unless an exception occurs. start and count go to the handler for paging.
     */
    public static void loadPersonalData(final String data, final int flag,
                                        final boolean needCheckUrl, final int start, final int count) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            CourseContext courseContext = ClassroomDatabaseHolder.getInstance().openDatabase();
            try {
                if (flag == 83) {
                    ApiRequests.handlePersonalMessages(dbConnection, courseContext, data, needCheckUrl, start, count);
                    broadcastPersonalSuccess(flag, null);
                } else {
                    if (flag == 81) {
                        broadcastPersonalSuccess(flag, ApiRequests.handleMessageList(dbConnection, courseContext, data, needCheckUrl, start, count));
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                broadcastPersonalFail(0, flag);
            } finally {
                // Closed in the reverse of the opening order, as in searchAndNotify.
                ClassroomDatabaseHolder.getInstance().closeDatabase();
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    public static void fetchPage(final boolean needCheckUrl, final int id, final String data, final boolean refresh,
                                 final int start, final boolean extraFlag, final int count) {
        // When canRequest is false, nothing is queued and no event is posted, so a subscriber
        // waiting for PersonalResultEvent receives nothing.
        if(ApiClient.canRequest()) {
            BaseApplication.instance.executor.execute(() -> {
                DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
                try {
                    // With needCheckUrl set, the request is sent only if API 4 is enabled in the
                    // database; otherwise the task ends with no event.
                    if (!needCheckUrl || ApiClient.isApiEnabled(dbConnection, 4)) {
                        // The timestamp stored for this id is sent with the request; it is read
                        // here and not updated by this method.
                        long ts = TimeHelper.getTimestamp(id);
                        ApiClient.requestPage(data, id, ts, new ResponseListener() {
                            @Override
                            public void onResponse(String response, Map<String, String> params) {
                                // On success, the raw response plus the refresh, paging and id
                                // values go back to the subscriber, which parses it; the failure
                                // event carries only start.
                                EventBus.getDefault().post(new PersonalResultEvent(true, response, refresh, start, extraFlag, id, count));
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                EventBus.getDefault().post(new PersonalResultEvent(false, start));
                            }
                        });
                    }
                } catch (Exception e) {
                    // Exceptions here post a failure event without logging, unlike the
                    // database-handler methods above.
                    EventBus.getDefault().post(new PersonalResultEvent(false, start));
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            });
        }
    }

    /**
     * Uses the same gating as fetchPage but checks API 9. loadMore and start are echoed in every
     * MessageResultEvent so the subscriber can match the result to its request.
     */
    public static void fetchMessageList(final boolean loadMore, final boolean needCheckUrl, final int start, final String data) {
        if(ApiClient.canRequest()) {
            BaseApplication.instance.executor.execute(() -> {
                DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
                try {
                    if (!needCheckUrl || ApiClient.isApiEnabled(dbConnection, 9)) {
                        ApiClient.requestMessageList(data, start, new ResponseListener() {
                            @Override
                            public void onResponse(String response, Map<String, String> params) {
                                EventBus.getDefault().post(new MessageResultEvent(loadMore, start, true, response));
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                EventBus.getDefault().post(new MessageResultEvent(loadMore, start, false, null));
                            }
                        });
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new MessageResultEvent(loadMore, start, false, null));
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            });
        }
    }
}
