/*
 * Shows a progress bar while a book is prepared, then opens the reader or reports a failure.
 * onCreate registers a broadcast receiver and the event bus, then builds a DownloadTask from the
 * stored book on the application executor and passes it to BookSyncManager. An update broadcast
 * either hands a course to HostActivity or adds the task to the load dispatcher and checks again,
 * and loading events also trigger a check of whether the book is downloaded. Both databases are
 * opened and closed as a pair around every query.
 */
package com.bravano.vvportal.loading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.touchv.abgsSD1.R;

import com.bravano.vvportal.BaseActivity;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.booksync.BookSyncManager;
import com.bravano.vvportal.cache.BroadcastUtil;
import com.bravano.vvportal.database.dao2.BookBuilder;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.download.LoadDispatcher;
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.hls.DownloadStatusChecker;
import com.bravano.vvportal.loading.event.LoadStatusEvent;
import com.bravano.vvportal.loading.event.LoadingEvent;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.network.download.book.bean.DownloadTask;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.update.BookUpdateHandler;
import com.bravano.vvportal.v0.helper.BookOpener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ViewerLoadingActivity extends BaseActivity {

    /**
     * Set in onCreate before the receiver is registered, so the id filter compares against the
     * real id.
     */
    private int bookId;

    /**
     * Assigned on the executor thread and read by the receiver and event handlers.
     */
    private DownloadTask task;

    private Book book;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no book id defaults to this id and passes; one for a different book
            // is ignored.
            if (intent.getIntExtra("KEY_BOOK_ID", bookId) != bookId) {
                return;
            }
            if (BookUpdateHandler.ACTION_BOOK_UPDATED.equals(intent.getAction())
                    && GoodsTypeUtil.isCourse(getIntent().getIntExtra("KEY_BOOK_TYPE", -1))) {
                BroadcastUtil.unregisterReceiver(this);
                startActivity(HostActivity.createIntent(ViewerLoadingActivity.this, (Book) intent.getSerializableExtra("KEY_BOOK")));
                finish();
                return;
            }
            if (BookUpdateHandler.ACTION_BOOK_UPDATED.equals(intent.getAction())) {
                book = (Book) intent.getSerializableExtra("KEY_BOOK");
                // Database work runs on the executor, and the finally block closes both databases
                // even if addTask throws.
                BaseApplication.instance.executor.execute(() -> {
                    try {
                        LoadDispatcher.getInstance().addTask(DatabaseManager.getInstance().openDatabase(),
                                ClassroomDatabaseHolder.getInstance().openDatabase(), task);
                    } finally {
                        DatabaseManager.getInstance().closeDatabase();
                        ClassroomDatabaseHolder.getInstance().closeDatabase();
                    }
                    // Runs after the databases are closed, because checkDownloaded opens and
                    // closes them again itself.
                    checkDownloaded(false);
                });
                return;
            }
            // Any other filtered action is a failure: book_invalid gets its own message, and
            // anything else gets the generic load-failed message.
            showFailure("book_invalid".equals(intent.getAction()) ? R.string.book_invalid : R.string.book_load_failed);
        }
    };

    @Subscribe
    public void onLoading(LoadingEvent event) {
        // Compares by reference, so only events for this exact task object trigger a check.
        if (event.task == task) {
            checkDownloaded(false);
        }
    }

    @Subscribe
    public void onLoadStatus(LoadStatusEvent event) {
        if (event.bookId == bookId) {
            // A load-status event counts as the end of loading, so a book that is still not
            // downloaded leads to the failure message.
            checkDownloaded(true);
        }
    }

    private void checkDownloaded(boolean ended) {
        boolean downloaded;
        try {
            downloaded = DownloadStatusChecker.isDownloaded(DatabaseManager.getInstance().openDatabase(),
                    ClassroomDatabaseHolder.getInstance().openDatabase(), bookId, task.type);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
            ClassroomDatabaseHolder.getInstance().closeDatabase();
        }
        if (downloaded) {
            // Callers can be on worker threads, so UI work is posted with runOnUiThread.
            runOnUiThread(this::openReader);
        } else if (ended) {
            runOnUiThread(() -> showFailure(R.string.book_load_failed));
        } else {
            // When the book is neither downloaded nor finished loading, the task is marked active
            // again and the activity waits for the next event.
            task.active = true;
        }
    }

    private void openReader() {
        // The isFinishing guard keeps the reader from opening after a failure or a second time.
        if (!isFinishing()) {
            BroadcastUtil.unregisterReceiver(receiver);
            BookOpener.setPendingBook(book, BookActivity.pendingUrl);
            // Copies the launching intent with all its extras and changes only the target class.
            startActivity(new Intent(getIntent()).setClass(this, BookActivity.class));
            finish();
        }
    }

    private void showFailure(int message) {
        if (!isFinishing()) {
            BroadcastUtil.unregisterReceiver(receiver);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        bookId = getIntent().getIntExtra("KEY_BOOK_ID", -1);
        int bookType = getIntent().getIntExtra("KEY_BOOK_TYPE", -1);
        IntentFilter filter = new IntentFilter(BookUpdateHandler.ACTION_BOOK_UPDATED);
        filter.addAction(BookUpdateHandler.ACTION_LOAD_FAILED);
        filter.addAction("book_invalid");
        BroadcastUtil.registerReceiver(receiver, filter);
        BaseApplication.setBookOpening(bookId, true);
        EventBus.getDefault().register(this);
        BaseApplication.instance.executor.execute(() -> {
            // The task is built on the executor because it queries the databases.
            task = createTask(bookId, bookType);
            BookSyncManager.loadBook(task);
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        BroadcastUtil.unregisterReceiver(receiver);
        super.onDestroy();
    }

    private DownloadTask createTask(int bookId, int bookType) {
        DownloadTask task = new DownloadTask();
        task.bookId = bookId;
        task.type = bookType;
        task.active = true;
        try {
            Book book = BookBuilder.getInstance().queryBook(DatabaseManager.getInstance().openDatabase(),
                    ClassroomDatabaseHolder.getInstance().openDatabase(), bookId);
            // When the book is not found, the task keeps only its id, type and active flag, and
            // the book field is not set.
            if (book != null) {
                this.book = book;
                task.companyId = book.companyId;
                task.companyIdentifier = book.companyIdentifier;
                task.bookIdentifier = book.identifier;
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
            ClassroomDatabaseHolder.getInstance().closeDatabase();
        }
        return task;
    }
}
