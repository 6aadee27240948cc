/*
 * Checks BookSyncManager against the stub server by watching the three broadcasts registered in
 * setUp. Row counts come from the app's main and classroom databases. The first test covers a
 * newer server version being stored, an equal version leaving the row alone, book progress written
 * to the classroom database, and an unknown book failing. The second test points the API at a
 * missing path and at a non-API file, and checks that loading fails cleanly.
 */
package com.bravano.vvportal.booksync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.DbThread;
import com.bravano.vvportal.PortalTestSupport;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.network.download.book.bean.DownloadTask;
import com.bravano.vvportal.update.BookUpdateHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookSyncManagerTest {

    private PortalTestSupport portal;

    @Before
    public void setUp() throws Exception {
        portal = new PortalTestSupport(BookUpdateHandler.ACTION_LOAD_FAILED,
                BookUpdateHandler.ACTION_SYNC_SUCCEEDED, BookUpdateHandler.ACTION_SYNC_FAILED);
    }

    @After
    public void tearDown() throws Exception {
        portal.close();
    }

    /**
     * Book 1 of company 1; tests copy it and change bookId for the unknown-book case.
     */
    private static DownloadTask littleFox() {
        DownloadTask task = new DownloadTask();
        task.bookId = 1;
        task.type = 1;
        task.companyId = 1;
        task.companyIdentifier = "vvpress";
        task.bookIdentifier = "little-fox";
        return task;
    }

    private static void setLocalUpdateTime(long time) throws Exception {
        // Runs on dbExecutor so the write finishes before the sync that follows reads the row.
        DbThread.run(() -> {
            DatabaseManager.getInstance().openDatabase().execSQL("UPDATE book SET update_time = " + time + " WHERE book_id = 1");
            DatabaseManager.getInstance().closeDatabase();
        });
    }

    @Test
    public void syncStoresANewerServerVersionReportsTheSameVersionSyncedAndARefusedBookFailed() throws Exception {
        portal.signIn("reader", "secret123");
        setLocalUpdateTime(1600000000L);
        // Local time 1600000000 and argument 1600000000: the sync succeeds and the row ends at the
        // server's 1700000000.
        BookSyncManager.syncBook(littleFox(), 1600000000L);
        portal.awaitBroadcast(BookUpdateHandler.ACTION_SYNC_SUCCEEDED);
        assertEquals(1, portal.count("book", "book_id = 1 AND update_time = 1700000000"));

        setLocalUpdateTime(1650000000L);
        // Local 1650000000 with argument 1700000000: the sync still reports success, but the row
        // keeps 1650000000.
        BookSyncManager.syncBook(littleFox(), 1700000000L);
        portal.awaitBroadcast(BookUpdateHandler.ACTION_SYNC_SUCCEEDED);
        assertEquals(1, portal.count("book", "book_id = 1 AND update_time = 1650000000"));

        Book book = new Book();
        book.id = 1;
        book.companyId = 1;
        book.companyIdentifier = "vvpress";
        book.identifier = "little-fox";
        book.updateTime = 1700000000L;
        BookSyncManager.getInstance().updateBookProgress(book, 1600000000L);
        // The progress write lands asynchronously; this polls for up to about 10 seconds before
        // checking the stored update time.
        for (int i = 0; i < 500 && portal.countClassroom("book_info", "book_id = 1") == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, portal.countClassroom("book_info", "book_id = 1 AND book_update_time = 1700000000"));

        DownloadTask unknownBook = littleFox();
        unknownBook.bookId = 99;
        BookSyncManager.syncBook(unknownBook, 0);
        portal.awaitBroadcast(BookUpdateHandler.ACTION_SYNC_FAILED);
    }

    @Test
    public void aNetworkOrParseFailureRemovesTheLoadingStateAndReportsIt() throws Exception {
        portal.signIn("reader", "secret123");
        String notFound = portal.server.resourceUrl() + "/missing";
        String notTheApi = portal.server.resourceUrl() + "/covers/cover.png?";
        // A missing path and an image URL ending in "?" each break a different step. In both cases
        // the load-failed broadcast fires, bookOpened is reset even though setBookOpening set it,
        // and no intro or download rows are left behind.
        for (String apiUrl : new String[]{notFound, notTheApi}) {
            BaseApplication.instance.appConfig.apiUrl = apiUrl;
            BaseApplication.setBookOpening(1, true);
            BookSyncManager.loadBook(littleFox());
            portal.awaitBroadcast(BookUpdateHandler.ACTION_LOAD_FAILED);
            assertFalse(BaseApplication.instance.bookOpened);
        }
        assertEquals(0, portal.count("book_intro", "book_id = 1"));
        assertEquals(0, portal.countClassroom("download_info", "download_book_id = 1"));
    }
}
