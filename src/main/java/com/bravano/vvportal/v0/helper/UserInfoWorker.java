/*
 * Sends user info edits and logout requests and reports each outcome as a broadcast.
 * submitEditInfo starts ApiClient.editUserInfo on the executor with a ResponseListener. A response
 * is passed to handleEditInfoResponse, which goes back to the executor to process it with the
 * database open, then broadcasts "edit_info_success" or "edit_info_fail" with flag 50 and the info
 * type. requestLogout follows the same open, process, close and broadcast pattern and sends
 * "setting_logout_success" or "setting_logout_fail".
 */
package com.bravano.vvportal.v0.helper;

import android.content.Intent;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.booksync.ApiClient;
import com.bravano.vvportal.booksync.ApiRequests;
import com.bravano.vvportal.booksync.BaseResult;
import com.bravano.vvportal.booksync.ResponseListener;
import com.bravano.vvportal.cache.BroadcastUtil;

import java.io.Serializable;
import java.util.Map;

public class UserInfoWorker {
    private static void broadcastLogoutFail(int errorCode) {
        Intent intent = new Intent();
        intent.setAction("setting_logout_fail");
        // A logout failure puts its error code under KEY_WORKER_DATA, whereas an edit failure uses
        // KEY_WORKER_ERROR_CODE, so receivers must read the key that matches the action.
        intent.putExtra("KEY_WORKER_DATA", errorCode);
        BroadcastUtil.sendBroadcast(intent);
    }

    public static void broadcastEditInfoFail(int errorCode, int flag, int type) {
        Intent intent = new Intent();
        intent.setAction("edit_info_fail");
        intent.putExtra("KEY_WORKER_ERROR_CODE", errorCode);
        intent.putExtra("KEY_WORKER_FLAG", flag);

        // The info type is added only when flag is 50; every call in this class passes 50.
        if (flag == 50) {
            intent.putExtra("KEY_WORKER_DATA_2", type);
        }
        BroadcastUtil.sendBroadcast(intent);
    }

    public static void submitEditInfo(int infoType, Object editInfo) {
        BaseApplication.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiClient.editUserInfo(infoType, editInfo, new ResponseListener() {
                        @Override
                        public void onResponse(String
                                fullResponse, Map<String, String> headerMap) {
                            // The response is handed to another executor task, so it is processed
                            // with its own database connection rather than inside the callback.
                            handleEditInfoResponse(50, fullResponse, infoType, headerMap);
                        }

                        @Override
                        public void onError(Throwable t) {
                            // Repeat the request with this listener when the error allows a retry
                            if (ApiClient.isRetryableError(t)) {
                                try {
                                    // Because the retry passes this listener, an error on the
                                    // retry comes back to this same onError. Retries therefore go
                                    // on for as long as isRetryableError accepts the error.
                                    ApiClient.editUserInfo(infoType, editInfo, this);
                                } catch (Exception e) {
                                    ErrorLogger.log(e);
                                    broadcastEditInfoFail(0, 50, infoType);
                                }
                            } else {
                                broadcastEditInfoFail(0, 50, infoType);
                            }
                        }
                    });
                } catch (Exception e) {
                    // An exception thrown while starting the first request is reported as an edit
                    // failure with code 0, the same as a failed response.
                    ErrorLogger.log(e);
                    broadcastEditInfoFail(0, 50, infoType);
                }
            }
        });
    }

    private static void broadcastLogoutSuccess(BaseResult result) {
        Intent intent = new Intent();
        intent.setAction("setting_logout_success");
        intent.putExtra("KEY_WORKER_DATA", result);
        BroadcastUtil.sendBroadcast(intent);
    }

    public static void broadcastEditInfoSuccess(Object value, int flag, int type) {
        Intent intent = new Intent();
        intent.setAction("edit_info_success");
        // The value is cast to Serializable before it is stored, so callers must pass a
        // Serializable object or null; any other object makes the cast throw ClassCastException.
        intent.putExtra("KEY_WORKER_DATA", (Serializable) value);
        intent.putExtra("KEY_WORKER_FLAG", flag);

        if (flag == 50) {
            intent.putExtra("KEY_WORKER_DATA_2", type);
        }
        BroadcastUtil.sendBroadcast(intent);
    }

    private static void handleEditInfoResponse(int flag, String fullResponse, int type, Map<String, String> headerMap) {
        BaseApplication.instance.executor.execute(() -> {
            // The connection opened here is closed in finally, so a parse failure from
            // handleEditInfo still releases it before the failure is broadcast.
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();

            try {
                BaseResult result = ApiRequests.handleEditInfo(dbConnection, fullResponse, headerMap);
                broadcastEditInfoSuccess(result, flag, type);
            } catch (Exception e) {
                ErrorLogger.log(e);
                broadcastEditInfoFail(0, flag, type);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    public static void requestLogout(String fullUrl, Map<String, String> headerMap) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();

            try {
                // Any exception from the logout request is logged and broadcast as a logout
                // failure with code 0.
                BaseResult result = ApiRequests.handleLogout(dbConnection, fullUrl, headerMap);
                broadcastLogoutSuccess(result);
            } catch (Exception e) {
                ErrorLogger.log(e);
                broadcastLogoutFail(0);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }
}
