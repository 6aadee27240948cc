/*
 * Runs the login request on the application executor and reports the outcome on the default
 * EventBus: a LoginSuccessEvent carrying the result and the caller's credentials, or a
 * LoginFailEvent. The role checks read BaseApplication.instance.member.role and all return false
 * when the application instance is null. handleLoginNotify and handleLogoutSuccess refresh the
 * pending book's state and then broadcast the login or logout action; handleLoginNotify also uses
 * up the pendingViewerLogin flag.
 */
package com.bravano.vvportal.v0.helper;

import android.content.Intent;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.download.BookStateUtils;
import com.bravano.vvportal.event.ViewerLoginEvent;
import com.bravano.vvportal.login.event.LoginFailEvent;
import com.bravano.vvportal.login.event.LoginSuccessEvent;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.booksync.ApiRequests;
import com.bravano.vvportal.booksync.BaseResult;
import com.bravano.vvportal.multimedia.player.PlayerStateEvent;
import com.bravano.vvportal.cache.BroadcastUtil;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LoginStateWorker {

    /**
     * authName and authToken are not sent to the server here. They are copied onto the event so
     * subscribers get them together with the server result.
     */
    private static void postLoginEvent(BaseResult result, String authName, String authToken) {
        LoginSuccessEvent loginSuccessEvent = new LoginSuccessEvent(result);
        loginSuccessEvent.authName = authName;
        loginSuccessEvent.authToken = authToken;
        EventBus.getDefault().post(loginSuccessEvent);
    }

    /**
     * The database is opened before the request and closed in finally, so every openDatabase call
     * is paired with a closeDatabase call even when handleLogin throws. Events are posted from the
     * executor thread.
     */
    public static void requestLogin(Map<String, String> headerMap, String fullUrl, String authName, String authToken) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();

            try {
                BaseResult result = ApiRequests.handleLogin(dbConnection, fullUrl, headerMap);
                postLoginEvent(result, authName, authToken);
            } catch (Exception e) {
                ErrorLogger.log(e);
                postLoginFailEvent();
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    public static boolean isRoleThree() {
        BaseApplication baseApplication = BaseApplication.instance;

        if (baseApplication == null) {
            return false;
        }

        return baseApplication.member.role == 3;
    }

    public static boolean isRoleUnknown() {
        BaseApplication baseApplication = BaseApplication.instance;

        if (baseApplication == null) {
            return false;
        }

        // Returns true for any role outside 1, 2 and 3, for example 0 or 4. Because a null
        // application instance returns false, this is not simply the negation of the other three
        // checks.
        return baseApplication.member.role != 2 &&
                baseApplication.member.role != 3 &&
                baseApplication.member.role != 1;
    }

    public static boolean isRoleOne() {
        BaseApplication baseApplication = BaseApplication.instance;

        if (baseApplication == null) {
            return false;
        }

        return baseApplication.member.role == 1;
    }

    public static boolean isRoleTwo() {
        BaseApplication baseApplication = BaseApplication.instance;

        if (baseApplication == null) {
            return false;
        }

        return baseApplication.member.role == 2;
    }

    private static void postLoginFailEvent() {
        // A failure always carries a BaseResult built with code 0.
        LoginFailEvent loginFailEvent = new LoginFailEvent(new BaseResult(0));
        EventBus.getDefault().post(loginFailEvent);
    }

    public static void handleLoginNotify() {
        BaseApplication baseApplication = BaseApplication.instance;

        if (baseApplication != null) {
            Intent intent = new Intent();
            // The pending book's state is refreshed before any notification goes out, so receivers
            // see the updated state.
            if (baseApplication.pendingBookId > 0) {
                BookStateUtils.updateBookState(baseApplication.pendingBookId);
            }

            // When pendingViewerLogin is set, this call sends "viewer_login_notify" and a
            // ViewerLoginEvent and sets viewerLoggedIn to true. Otherwise it sends
            // "global_login_notify" and sets viewerLoggedIn to false. Both branches clear
            // pendingViewerLogin, so a pending viewer login is handled by one call only.
            if (baseApplication.pendingViewerLogin) {
                intent.setAction("viewer_login_notify");
                baseApplication.viewerLoggedIn = true;
                baseApplication.pendingViewerLogin = false;

                EventBus.getDefault().post(new ViewerLoginEvent());
            } else {
                intent.setAction("global_login_notify");
                baseApplication.viewerLoggedIn = false;
                baseApplication.pendingViewerLogin = false;
            }
            BroadcastUtil.sendBroadcast(intent);

            EventBus.getDefault().post(new PlayerStateEvent());
        }
    }

    public static void handleLogoutSuccess() {
        BaseApplication baseApplication = BaseApplication.instance;
        if (baseApplication != null) {
            if (baseApplication.pendingBookId > 0) {
                BookStateUtils.updateBookState(baseApplication.pendingBookId);
            }
        }

        // The "logout_success" broadcast is sent even when the application instance is null; only
        // the book state refresh depends on it.
        Intent intent = new Intent("logout_success");
        BroadcastUtil.sendBroadcast(intent);
    }
}
