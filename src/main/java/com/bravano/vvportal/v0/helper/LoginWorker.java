/*
 * Runs the four login-related server responses (login, login check, login status and register)
 * through ApiRequests on the application executor and reports each outcome on the default
 * EventBus. Each method follows one pattern: open the shared database, hand the raw response data
 * and request parameters to the matching ApiRequests handler, post an event carrying its
 * BaseResult, and close the database in finally. A thrown exception is logged and replaced by an
 * event holding BaseResult(0), so a handler error still yields one event per call.
 */
package com.bravano.vvportal.v0.helper;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.booksync.ApiRequests;
import com.bravano.vvportal.booksync.BaseResult;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.login.event.LoginCheckEvent;
import com.bravano.vvportal.login.event.LoginResultEvent;
import com.bravano.vvportal.login.event.LoginStatusEvent;
import com.bravano.vvportal.login.event.RegisterResultEvent;
import com.bravano.vvportal.logs.ErrorLogger;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LoginWorker {

    /**
     * isLogin is passed into LoginResultEvent unchanged so a subscriber can tell which flow the
     * result belongs to; it does not alter the processing here.
     */
    public static void postLogin(final boolean isLogin, final String data, final Map<String, String> params) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            try {
                BaseResult baseResult = ApiRequests.handleLoginResult(dbConnection, data, params);
                EventBus.getDefault().post(new LoginResultEvent(baseResult, isLogin));
            } catch (Exception e) {
                ErrorLogger.log(e);
                // A failure is reported as BaseResult(0), the same event type as a normal result,
                // so subscribers handle both through one path.
                EventBus.getDefault().post(new LoginResultEvent(new BaseResult(0), isLogin));
            } finally {
                // Runs on success and failure alike, so each openDatabase in these tasks is
                // matched by exactly one closeDatabase.
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    public static void postLoginCheck(final String data, final Map<String, String> params) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            try {
                BaseResult baseResult = ApiRequests.handleLoginCheckResult(dbConnection, data, params);
                EventBus.getDefault().post(new LoginCheckEvent(baseResult));
            } catch (Exception e) {
                // Here the fallback event is posted before the error is logged; subscribers see
                // the same outcome as in the other methods.
                EventBus.getDefault().post(new LoginCheckEvent(new BaseResult(0)));
                ErrorLogger.log(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    public static void postLoginStatus(final String data, final Map<String, String> params) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            try {
                BaseResult baseResult = ApiRequests.handleLoginStatusResult(dbConnection, data, params);
                EventBus.getDefault().post(new LoginStatusEvent(baseResult));
            } catch (Exception e) {
                ErrorLogger.log(e);
                EventBus.getDefault().post(new LoginStatusEvent(new BaseResult(0)));
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    public static void postRegister(final String data, final Map<String, String> params) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            try {
                BaseResult baseResult = ApiRequests.handleRegisterResult(dbConnection, data, params);
                EventBus.getDefault().post(new RegisterResultEvent(baseResult));
            } catch (Exception e) {
                ErrorLogger.log(e);
                EventBus.getDefault().post(new RegisterResultEvent(new BaseResult(0)));
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }
}
