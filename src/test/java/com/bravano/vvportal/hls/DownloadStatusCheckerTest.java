/*
 * Tests DownloadStatusChecker.isDownloaded, which decides from a book's type, its download_info
 * row and the files under CacheFiles whether the book counts as downloaded; it also checks
 * stopDownload's LoadingEvent. setUp sets a member on BaseApplication and opens the main and
 * classroom connections that book() and isDownloaded share, and tearDown closes both and
 * unregisters from EventBus. Each test saves books with book(), then creates cache files one at a
 * time and asserts how each new file changes the answer.
 */
package com.bravano.vvportal.hls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.database.dao2.BookBuilder;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.loading.event.LoadingEvent;
import com.bravano.vvportal.login.session.Member;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.network.download.book.bean.DownloadTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadStatusCheckerTest {

    /**
     * Main database connection, opened in setUp and passed to both saving and checking.
     */
    private DbConnection conn;

    /**
     * Classroom database connection; download_info rows live here.
     */
    private CourseContext cb;

    /**
     * Filled by onLoading only while the test is registered on EventBus.
     */
    private final List<LoadingEvent> events = new ArrayList<>();

    @Before
    public void setUp() {
        BaseApplication.instance.member = new Member(7, 1, 0, 1, "reader", "t");
        conn = DatabaseManager.getInstance().openDatabase();
        cb = ClassroomDatabaseHolder.getInstance().openDatabase();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        DatabaseManager.getInstance().closeDatabase();
        ClassroomDatabaseHolder.getInstance().closeDatabase();
    }

    @Subscribe
    public void onLoading(LoadingEvent event) {
        events.add(event);
    }

    /**
     * Saves a Book through BookBuilder into both databases, with the priceCode argument stored as
     * categoryId. It then inserts a download_info row whose last seven columns come verbatim from
     * downloadInfo, so that string must hold seven SQL literals in column order; e.g. "'', '', 5,
     * 2, 'm', '', ''" gives page count 5, trial count 2 and merge name m.
     */
    private void book(int id, int type, int priceCode, String downloadInfo) {
        Book book = new Book();
        book.id = id;
        book.bookType = type;
        book.categoryId = priceCode;
        BookBuilder.getInstance().saveBook(conn, cb, book);
        cb.execSQL("INSERT INTO download_info (download_book_id, download_file_name, download_resource_path, "
                + "download_page_count, download_trial_count, download_merge_name, download_trial_auth_name, "
                + "download_auth_file_name) VALUES (" + id + ", " + downloadInfo + ")");
    }

    /**
     * createNewFile returns false for an existing file, so creating the same file twice fails the
     * test instead of passing silently.
     */
    private static void create(File file) throws Exception {
        assertTrue(file.createNewFile());
    }

    private boolean downloaded(int id, int type) {
        return DownloadStatusChecker.isDownloaded(conn, cb, id, type);
    }

    @Test
    public void aPdfBookNeedsItsFirstMergeFilesCountedByPurchaseAndTheNetwork() throws Exception {
        // Books 5 and 6 share the same download_info values and differ only in categoryId.
        book(5, GoodsTypeUtil.BOOK, 1, "'', '', 5, 2, 'm', '', ''");
        book(6, GoodsTypeUtil.BOOK, 3, "'', '', 5, 2, 'm', '', ''");
        for (int j = 1; j <= 2; j++) {
            create(CacheFiles.getMergeFile(5, j, "m"));
            create(CacheFiles.getMergeFile(6, j, "m"));
        }

        // With merge files 1 and 2 present, book 6 counts as downloaded and book 5 does not;
        // adding merge file 3 makes book 5 count.
        assertFalse(downloaded(5, GoodsTypeUtil.BOOK));
        assertTrue(downloaded(6, GoodsTypeUtil.BOOK));
        create(CacheFiles.getMergeFile(5, 3, "m"));
        assertTrue(downloaded(5, GoodsTypeUtil.BOOK));

        // Clearing the active network through the Robolectric shadow turns book 5 back to not
        // downloaded with the same files on disk, so its answer depends on connectivity.
        shadowOf((ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertFalse(downloaded(5, GoodsTypeUtil.BOOK));
    }

    @Test
    public void anEpubNeedsItsWholeFileWhenFreeAndItsKeyFileWhenPaidBesideTheAuthFile() throws Exception {
        book(7, GoodsTypeUtil.EPUB, 1, "'all', 'auth', 0, 0, '', 'trial', ''");
        book(8, GoodsTypeUtil.EPUB, 3, "'all', 'auth', 0, 0, '', 'trial', ''");
        // The 'all' file alone does not make book 7 count; once the 'auth' file is added, book 7
        // counts while book 8 still needs its 'trial' file.
        create(CacheFiles.getResourceFile(7, "all"));
        create(CacheFiles.getResourceFile(8, "all"));

        assertFalse(downloaded(7, GoodsTypeUtil.EPUB));
        create(CacheFiles.getResourceFile(7, "auth"));
        create(CacheFiles.getResourceFile(8, "auth"));
        assertTrue(downloaded(7, GoodsTypeUtil.EPUB));
        assertFalse(downloaded(8, GoodsTypeUtil.EPUB));
        create(CacheFiles.getResourceFile(8, "trial"));
        assertTrue(downloaded(8, GoodsTypeUtil.EPUB));
    }

    @Test
    public void mediaAndDocumentTypesNeedTheirNamedAuthFileAndUnknownTypesAreNotDownloaded() throws Exception {
        book(9, GoodsTypeUtil.MEDIA_BOOK, 3, "'', '', 0, 0, '', '', 'a.key'");
        book(10, GoodsTypeUtil.MICRO_LIB, 3, "'', '', 0, 0, '', '', ''");

        // The media book needs the file named in download_auth_file_name. The micro-lib book
        // counts with no files at all, and asking for id 9 as a series returns false although its
        // file exists.
        assertFalse(downloaded(9, GoodsTypeUtil.MEDIA_BOOK));
        create(CacheFiles.getResourceFile(9, "a.key"));
        assertTrue(downloaded(9, GoodsTypeUtil.MEDIA_BOOK));
        assertTrue(downloaded(10, GoodsTypeUtil.MICRO_LIB));
        assertFalse(downloaded(9, GoodsTypeUtil.SERIES));
    }

    @Test
    public void stoppingADownloadAnnouncesItOnceWithItsOutcome() {
        // Registration is needed so onLoading collects the event; a default @Subscribe method is
        // called on the posting thread, so events is filled before the assertions.
        EventBus.getDefault().register(this);
        DownloadTask task = new DownloadTask();
        task.active = true;

        // The first call posts one event carrying success true; the following one-argument call
        // posts nothing more for the same task.
        DownloadStatusChecker.stopDownload(task, true);
        DownloadStatusChecker.stopDownload(task);

        assertEquals(1, events.size());
        assertSame(task, events.get(0).task);
        assertTrue(events.get(0).success);
    }
}
