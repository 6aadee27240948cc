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
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.network.download.book.bean.DownloadTask;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.update.BookUpdateHandler;
import com.bravano.vvportal.v0.helper.BookOpener;

public class ViewerLoadingActivity extends BaseActivity {

    private int bookId;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("KEY_BOOK_ID", bookId) != bookId) {
                return;
            }
            BroadcastUtil.unregisterReceiver(this);
            if (BookUpdateHandler.ACTION_BOOK_UPDATED.equals(intent.getAction())
                    && GoodsTypeUtil.isCourse(getIntent().getIntExtra("KEY_BOOK_TYPE", -1))) {
                startActivity(HostActivity.createIntent(ViewerLoadingActivity.this, (Book) intent.getSerializableExtra("KEY_BOOK")));
            } else if (BookUpdateHandler.ACTION_BOOK_UPDATED.equals(intent.getAction())) {
                BookOpener.setBookCallbacks((Book) intent.getSerializableExtra("KEY_BOOK"), BookActivity.pendingUrl);
                startActivity(new Intent(getIntent()).setClass(ViewerLoadingActivity.this, BookActivity.class));
            } else {
                Toast.makeText(ViewerLoadingActivity.this, "book_invalid".equals(intent.getAction())
                        ? R.string.book_invalid : R.string.book_load_failed, Toast.LENGTH_LONG).show();
            }
            finish();
        }
    };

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
        BaseApplication.instance.executor.execute(() -> BookSyncManager.loadBook(createTask(bookId, bookType)));
    }

    @Override
    protected void onDestroy() {
        BroadcastUtil.unregisterReceiver(receiver);
        super.onDestroy();
    }

    private static DownloadTask createTask(int bookId, int bookType) {
        DownloadTask task = new DownloadTask();
        task.bookId = bookId;
        task.type = bookType;
        try {
            Book book = BookBuilder.getInstance().queryBook(DatabaseManager.getInstance().openDatabase(),
                    ClassroomDatabaseHolder.getInstance().openDatabase(), bookId);
            if (book != null) {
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
