/*
 * Gives Robolectric tests one fixture that points the app's API and resource URLs at a freshly
 * started stub server and records the local broadcasts and EventBus events the app sends. Tests
 * call the blocking helpers to sign in, run queries or downloads on the app's own databases and
 * executors, and wait for outcomes by polling. The await methods idle the main looper on each
 * pass, so work posted there runs while they wait. close must come last: it drains the app
 * executors, then unregisters both listeners and stops the server.
 */
package com.bravano.vvportal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravano.vvportal.booksync.ApiRequests;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.download.LoadDispatcher;
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.network.download.book.bean.DownloadTask;
import com.bravano.vvportal.request.http.HttpRequests;
import com.bravano.vvportal.stubs.PortalServer;
import com.bravano.vvportal.v0.helper.UserServiceWorker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public class PortalTestSupport {

    public final PortalServer server;

    /**
     * Copy-on-write lists let the receiver and subscriber add entries while a waiting test
     * iterates, and allow the remove calls inside the for-each loops.
     */
    private final List<Intent> broadcasts = new CopyOnWriteArrayList<>();

    private final List<Object> events = new CopyOnWriteArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    /**
     * Only the given actions are recorded, so a test that later waits for an action must name it
     * here, or the wait fails after about 10 seconds.
     */
    public PortalTestSupport(String... actions) throws Exception {
        server = PortalServer.start();
        BaseApplication.instance.appConfig.apiUrl = server.apiUrl();
        BaseApplication.instance.appConfig.resourceUrl = server.resourceUrl();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(BaseApplication.instance).registerReceiver(receiver, filter);
        EventBus.getDefault().register(this);
    }

    /**
     * Subscribing to Object, with EventBus's default event inheritance, records every event posted
     * to the default bus.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    /**
     * For example, "user/login" becomes the API URL followed by "/user/login".
     */
    public String url(String path) {
        return server.apiUrl() + "/" + path;
    }

    public void signIn(String name, String password) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("password", password);
        // closeDatabase sits in finally so each openDatabase is paired with a close even when the
        // login call throws.
        try {
            ApiRequests.handleLogin(DatabaseManager.getInstance().openDatabase(), url("user/login"), params);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    public int count(String table, String where) {
        try {
            return rows(DatabaseManager.getInstance().openDatabase(), table, where);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Needs "activate_success" among the constructor's actions. It activates the video service,
     * queues a multimedia task for book 7, and polls for that book's file_info row with
     * file_status 3.
     */
    public File downloadVideoLesson() throws Exception {
        UserServiceWorker.requestService("VV-VIDEO-0007", 7, 1, 7, 7, "Fox Videos", "", null);
        awaitBroadcast("activate_success");
        DownloadTask task = new DownloadTask();
        task.bookId = 7;
        task.type = GoodsTypeUtil.MULTIMEDIA;
        queue(task);
        // At most 500 passes of 20 ms, about 10 seconds. The loop ends without failing, so the
        // file is returned whether or not the row appeared.
        for (int i = 0; i < 500 && countClassroom("file_info", "file_book_id = 7 AND file_status = 3") == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return CacheFiles.getEncryptedFile(7, "hls/7/701.zip");
    }

    public static void queue(DownloadTask task) throws Exception {
        // The task is added on dbExecutor; both connections are closed in finally, and run blocks
        // until that is done.
        DbThread.run(() -> {
            try {
                LoadDispatcher.getInstance().addTask(DatabaseManager.getInstance().openDatabase(),
                        ClassroomDatabaseHolder.getInstance().openDatabase(), task);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                ClassroomDatabaseHolder.getInstance().closeDatabase();
            }
        });
    }

    public int countClassroom(String table, String where) {
        try {
            return rows(ClassroomDatabaseHolder.getInstance().openDatabase(), table, where);
        } finally {
            ClassroomDatabaseHolder.getInstance().closeDatabase();
        }
    }

    /**
     * where must be a non-empty condition, since it always follows "WHERE"; the count is the
     * cursor's row count.
     */
    public static int rows(DbConnection db, String table, String where) {
        Cursor c = db.rawQuery("SELECT * FROM " + table + " WHERE " + where, null);
        int n = c.getCount();
        db.closeCursor(c);
        return n;
    }

    /**
     * pairs alternate key and value, so an odd length throws on the last key. member_id and token
     * come from the current user, which signIn sets up; blockingGet waits for the request.
     */
    public String fetch(String path, String... pairs) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", String.valueOf(BaseApplication.instance.getCurrentUser().id));
        params.put("token", BaseApplication.instance.getCurrentUser().token);
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return HttpRequests.requestPairByUrl(url(path), params).blockingGet().first;
    }

    /**
     * Up to 500 passes, each idling the main looper, scanning for the action and sleeping 20 ms.
     * The first match is removed, so a second wait for the same action needs a second broadcast.
     * On timeout, fail throws with what did arrive.
     */
    public Intent awaitBroadcast(String action) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : broadcasts) {
                if (action.equals(intent.getAction())) {
                    broadcasts.remove(intent);
                    return intent;
                }
            }
            Thread.sleep(20);
        }
        fail("no broadcast " + action + ", got " + broadcasts);
        return null;
    }

    public <T> T awaitEvent(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object event : events) {
                if (type.isInstance(event)) {
                    events.remove(event);
                    return type.cast(event);
                }
            }
            Thread.sleep(20);
        }
        fail("no event " + type.getSimpleName() + ", got " + events);
        return null;
    }

    /**
     * Executors are drained before the server stops so background uploads still in flight can
     * reach it. ThreadPoolExecutors are polled until idle with empty queues, for at most about 10
     * seconds; any other executor gets an empty task that is awaited.
     */
    public void close() throws Exception {
        BaseApplication app = BaseApplication.instance;
        for (ExecutorService executor : new ExecutorService[]{app.executor, app.taskExecutor, app.bookExecutor,
                app.netExecutor, app.dbExecutor}) {
            if (executor instanceof ThreadPoolExecutor) {
                ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
                for (int i = 0; i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
                    Thread.sleep(20);
                }
            } else {
                executor.submit(() -> { }).get();
            }
        }
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(BaseApplication.instance).unregisterReceiver(receiver);
        server.stop();
    }
}
