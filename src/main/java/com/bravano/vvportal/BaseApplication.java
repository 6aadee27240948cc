/*
 * Process-wide holder that publishes itself and the application context in static fields during
 * onCreate, loads the stored member, and keeps shared executors, settings, config and book and
 * payment flags that other code reads and writes directly. The static fields are null until
 * onCreate runs, so static helpers such as setBookOpening must not be called before then.
 */
package com.bravano.vvportal;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.blankj.utilcode.util.Utils;
import com.bravano.vvportal.baby.model.GrowthRecord;
import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.database.dao2.MemberDao;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.dict.main.data.init.DictDataInitializer;
import com.bravano.vvportal.login.session.LoginState;
import com.bravano.vvportal.login.session.Member;
import com.bravano.vvportal.model2.AppSettings;
import com.bravano.vvportal.model2.PaymentInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseApplication extends Application {

    public static BaseApplication instance;

    public static Context appContext;

    /**
     * The single-thread executors run their tasks one at a time in submission order, while
     * netExecutor runs at most three tasks at once.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();

    public final ExecutorService taskExecutor = Executors.newSingleThreadExecutor();

    public final ExecutorService bookExecutor = Executors.newSingleThreadExecutor();

    public final ExecutorService netExecutor = Executors.newFixedThreadPool(3);

    public final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();

    public Member member;

    public AppSettings appSettings = new AppSettings();

    public AppInfoBean appInfo = new AppInfoBean();

    public AppConfig appConfig = new AppConfig();

    public GrowthRecord growthRecord;

    public int pendingBookId = -1;

    public boolean pendingBookFlag;

    /**
     * -1 means that no book is open, and onBookClosed resets the field to the same value.
     */
    public int openedBookId = -1;

    public boolean bookOpened;

    public boolean payInProgress;

    public boolean viewerPayPending;

    public boolean viewerPaySuccess;

    public int viewerPayItemId;

    public PaymentInfo viewerPayGoods;

    public boolean pendingViewerLogin;

    public boolean viewerLoggedIn;

    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        // Settings are refreshed before the member query. The database is closed in finally even
        // if the query throws.
        appSettings.refreshFromPreferences();
        try {
            member = MemberDao.getInstance().queryMember(DatabaseManager.getInstance().openDatabase());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        Utils.init(this);
        // Dictionary files are prepared on the single database thread, so onCreate returns without
        // waiting for them.
        dbExecutor.execute(() -> DictDataInitializer.getInstance().initDictFiles());
    }

    public Member getCurrentUser() {
        return member;
    }

    public Member getMember() {
        return getCurrentUser();
    }

    public Member getCurrentMember() {
        return getCurrentUser();
    }

    /**
     * Builds a new LoginState from the current member on every call, so a held instance does not
     * follow later changes to member.
     */
    public LoginState getLoginState() {
        return new LoginState(member);
    }

    public static void setBookOpening(int bookId, boolean opening) {
        instance.openedBookId = bookId;
        instance.bookOpened = opening;
    }

    public void onBookClosed() {
        openedBookId = -1;
        bookOpened = false;
    }

    /**
     * Synchronized so that concurrent first calls create only one Volley queue, which is built
     * lazily on the first request.
     */
    public synchronized void addRequest(Request<?> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }
}
