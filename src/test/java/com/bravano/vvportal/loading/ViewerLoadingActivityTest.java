/*
 * Runs end-to-end checks of opening books through ViewerLoadingActivity. A test signs in to
 * PortalTestSupport's server, opens BookStoreActivity, taps a shelf row and runs the started
 * ViewerLoadingActivity until it finishes. It then checks the reader launch,
 * BookActivity.pendingBook, the cached page and resource files, and the rows written to the main
 * and classroom databases. The helpers poll up to 500 times with 20 ms sleeps, idling the main
 * looper between rounds, so background work has about ten seconds to land. Other tests cover a
 * paid book bought through ItemStore with a stubbed PayTask result, a series plus code-activated
 * titles, and a book the server refuses.
 */
package com.bravano.vvportal.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import cn.touchv.abgsSD1.R;

import com.alipay.sdk.app.PayTask;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.DbThread;
import com.bravano.vvportal.PortalTestSupport;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.download.progress.ProgressReporter;
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.hls.DownloadStatusChecker;
import com.bravano.vvportal.loading.event.LoadStatusEvent;
import com.bravano.vvportal.model2.AlipayOrder;
import com.bravano.vvportal.model2.PaymentInfo;
import com.bravano.vvportal.payment.ItemStore;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.v0.helper.PageDataLoader;
import com.bravano.vvportal.v0.helper.UserServiceWorker;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class ViewerLoadingActivityTest {

    /**
     * Reads the whole file as UTF-8 text, for comparing cached page contents.
     */
    private static String readText(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Polls up to 500 rounds; each round sleeps 20 ms, runs pending main-looper work, then scans
     * the rows from last to first. Each match overwrites position, so the lowest matching index
     * wins, and the loop stops after the first round that finds a match. The list is returned so
     * callers can read its rows after the click.
     */
    private static ListView tap(ActivityController<BookStoreActivity> store, String name) throws Exception {
        ListView shelf = store.get().findViewById(R.id.shelf_list);
        int position = -1;
        for (int i = 0; i < 500 && position < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (int item = shelf.getCount() - 1; item >= 0; item--) {
                position = name.equals(shelf.getItemAtPosition(item)) ? item : position;
            }
        }
        shelf.performItemClick(null, position, 0);
        return shelf;
    }

    private static ActivityController<ViewerLoadingActivity> openShelfBook(
            ActivityController<BookStoreActivity> store, String name) throws Exception {
        // The tapped row makes BookStoreActivity start an activity; that recorded intent is what
        // the loading activity is built from.
        tap(store, name);
        Intent started = shadowOf(store.get()).getNextStartedActivity();

        ActivityController<ViewerLoadingActivity> loading =
                Robolectric.buildActivity(ViewerLoadingActivity.class, started).setup();
        // Waits until the loading activity finishes itself, idling the looper so its callbacks
        // run; the caller still destroys the controller.
        for (int i = 0; i < 500 && !loading.get().isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return loading;
    }

    /**
     * Polls the classroom download_info table until the book's row reaches download_status 3. On
     * timeout it returns quietly, and the caller's later assertions fail.
     */
    private static void awaitDownloaded(PortalTestSupport portal, int bookId) throws Exception {
        for (int i = 0; i < 500 && portal.countClassroom("download_info",
                "download_book_id = " + bookId + " AND download_status = 3") == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aShelfBookIsLoadedFromTheServerStoredAndOpenedInTheReader() throws Exception {
        // Only loading-progress broadcasts are captured for this test.
        PortalTestSupport portal = new PortalTestSupport(ProgressReporter.ACTION_LOADING_PROGRESS);
        portal.signIn("reader", "secret123");
        ActivityController<BookStoreActivity> store = Robolectric.buildActivity(BookStoreActivity.class).setup();
        ActivityController<ViewerLoadingActivity> loading = openShelfBook(store, "Little Fox");
        // Once loading finishes, the next started activity is the reader, and pendingBook already
        // names the book; page 3 is on disk by then, before the whole download ends.
        Intent reader = shadowOf(loading.get()).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("Little Fox", BookActivity.pendingBook.name);
        assertTrue(CacheFiles.getPageFile(1, 3).exists());
        // Reads progress broadcasts until one reaches 100, each strictly above the one before;
        // last starts at 0, so e.g. 30, 70, 100 passes while a repeated 70 fails.
        for (int progress = 0, last = 0; progress < 100; last = progress) {
            progress = portal.awaitBroadcast(ProgressReporter.ACTION_LOADING_PROGRESS).getIntExtra("progress", 0);
            assertTrue(progress > last);
        }

        // The rest of the download continues after the reader starts, so the checks below wait for
        // the final status first.
        awaitDownloaded(portal, 1);
        assertEquals(1, portal.countClassroom("download_info", "download_book_id = 1 AND download_auth_time > 0"));
        assertEquals(256, CacheFiles.getResourceFile(1, "files/vvpress/pdf/little-fox").length());
        // Every one of the 16 pages is cached with its own "Page n: " text, and the last one is
        // checked in full.
        for (int page = 1; page <= 16; page++) {
            assertTrue(readText(CacheFiles.getPageFile(1, page)).startsWith("Page " + page + ": "));
        }
        assertEquals("Page 16: The end.", readText(CacheFiles.getPageFile(1, 16)));
        // isDownloaded is run through DbThread.call with freshly opened connections, and it agrees
        // that the book is complete.
        assertTrue(DbThread.call(() -> DownloadStatusChecker.isDownloaded(DatabaseManager.getInstance().openDatabase(),
                ClassroomDatabaseHolder.getInstance().openDatabase(), 1, GoodsTypeUtil.BOOK)));

        // These counts check what loading stored: intro and period goods in the main database;
        // download info, link settings, background music, menu, links, the question with its two
        // answers, and the media list in the classroom database.
        assertEquals(1, portal.count("book_intro", "book_id = 1 AND book_intr2 = 'A fox cub learns to read.'"));
        assertEquals(1, portal.count("period_goods", "period_goods_id = 11 AND period_goods_item_id = 1"));
        assertEquals(1, portal.countClassroom("download_info",
                "download_book_id = 1 AND download_page_count = 16 AND download_file_name = 'files/vvpress/pdf/little-fox/little-fox.pdf'"));
        assertEquals(1, portal.countClassroom("book_link_setting", "link_book_id = 1 AND link_fill_color = '#FFEECC'"));
        assertEquals(1, portal.countClassroom("book_page_bgm", "bgm_book_id = 1 AND bgm_media_id = 102"));
        assertEquals(1, portal.countClassroom("book_menu", "menu_book_id = 1 AND menu_value = 'The fox reads'"));
        assertEquals(1, portal.countClassroom("book_link", "link_id = 11 AND link_event_value = '101_0_3&nichousha&101_5_8'"));
        assertEquals(1, portal.countClassroom("book_link", "link_id = 12 AND link_event_type = 11 AND link_show_value = '12'"));
        assertEquals(1, portal.countClassroom("question", "book_id = 1 AND link_id = 12"));
        assertEquals(2, portal.countClassroom("answer", "book_id = 1 AND link_id = 12"));
        assertEquals(1, portal.countClassroom("answer", "link_id = 12 AND answer_correct = 1 AND answer_text = 'A fox'"));
        assertEquals(2, portal.countClassroom("media_list", "media_book_id = 1"));
        assertEquals(1, portal.countClassroom("media_list",
                "media_id = 102 AND media_subtitle_url = 'files/vvpress/pdf/little-fox/audio/bgm.srt'"));

        // Clearing pendingBook makes it observable that the second open sets it again.
        BookActivity.pendingBook = null;
        // Opens the same book directly by id and type, without the shelf.
        ActivityController<ViewerLoadingActivity> again = Robolectric.buildActivity(ViewerLoadingActivity.class,
                new Intent(BaseApplication.instance, ViewerLoadingActivity.class).putExtra("KEY_BOOK_ID", 1)
                        .putExtra("KEY_BOOK_TYPE", 1)).setup();
        // Polls the private task field by reflection until the activity has created it, then posts
        // a LoadStatusEvent for book 1; pendingBook is set straight after the post.
        Field task = ViewerLoadingActivity.class.getDeclaredField("task");
        task.setAccessible(true);
        for (int i = 0; i < 500 && task.get(again.get()) == null; i++) {
            Thread.sleep(20);
        }
        EventBus.getDefault().post(new LoadStatusEvent(true, 1));
        assertEquals("Little Fox", BookActivity.pendingBook.name);
        // Destroys the second loader, the first loader and then the store, which goes through
        // pause and stop first.
        again.destroy();
        loading.destroy();
        store.pause().stop().destroy();
        portal.close();
    }

    @Test
    public void aPaidBookBoughtOnItsOwnDownloadsAllItsPagesFromTheShelf() throws Exception {
        PortalTestSupport portal = new PortalTestSupport("page_data_success_home", "PAY_BC_GET_ORDER_INFO_SUCCESS",
                "PAY_BC_PAY_SUCCESS");
        portal.signIn("teacher", "teach456");
        // Home page data is loaded before the purchase, and its success broadcast is awaited.
        PageDataLoader.getInstance().fetchPageData(portal.url("page"), 8, 2, 1, "_home", -1);
        portal.awaitBroadcast("page_data_success_home");
        FragmentActivity payer = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PaymentInfo plan = new PaymentInfo(16, 6, 1, 0, 0, 0, 0, 1, 0, 0, 0, 8, 8, 1, true, 0, 0, "", 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null, -1L, -1L, -1L, 0, 0, 0, 0);
        // Starting the order makes ItemStore broadcast PAY_BC_GET_ORDER_INFO_SUCCESS with the
        // AlipayOrder under KEY_PAY_ENTITY.
        ItemStore.startPayOrder(payer.getSupportFragmentManager(), "", 1, 2, "", 2, 0, "", 1, plan, "", "", "", "", 6,
                "cp-6", 1, false);
        AlipayOrder order = (AlipayOrder) portal.awaitBroadcast("PAY_BC_GET_ORDER_INFO_SUCCESS")
                .getSerializableExtra("KEY_PAY_ENTITY");
        // The server confirms the order, and PayTask is stubbed with a success status before the
        // Alipay step runs.
        portal.server.confirmPayment(order.orderNo);
        PayTask.setResult("resultStatus={9000};memo={};result={}");
        try {
            ItemStore.startAlipayPay(payer, order);
            portal.awaitBroadcast("PAY_BC_PAY_SUCCESS");
        } finally {
            // Restores a cancelled result even if the wait fails, so no later test sees a stubbed
            // success.
            PayTask.setResult("resultStatus={6001};memo={cancelled};result={}");
        }

        ActivityController<BookStoreActivity> store = Robolectric.buildActivity(BookStoreActivity.class).setup();
        // The bought book shows on the shelf, opens as purchased, and caches all six pages.
        ActivityController<ViewerLoadingActivity> loading = openShelfBook(store, "Garden Science");
        assertEquals("Garden Science", BookActivity.pendingBook.name);
        assertTrue(BookActivity.pendingBook.isPurchased());
        awaitDownloaded(portal, 6);
        for (int page = 1; page <= 6; page++) {
            assertTrue(CacheFiles.getPageFile(6, page).exists());
        }
        loading.destroy();
        store.pause().stop().destroy();
        portal.close();
    }

    @Test
    public void aSeriesAndBooksActivatedByCodeOpenFromTheShelfTheirPdfEpubAndCoursePdfFilesDownloadAColumnAndAMicroLibOpen() throws Exception {
        PortalTestSupport portal = new PortalTestSupport("activate_success", "book_dispatch");
        portal.signIn("reader", "secret123");
        // Four codes are activated in order, each waited on, so the shelf lists all of them before
        // the store opens.
        UserServiceWorker.requestService("VV-COURSEPDF-0009", 9, 1, 9, 5, "Plant Course", "", null);
        portal.awaitBroadcast("activate_success");
        UserServiceWorker.requestService("VV-COLUMN-0010", 10, 1, 10, 9, "Weekly Column", "", null);
        portal.awaitBroadcast("activate_success");
        UserServiceWorker.requestService("VV-MICROLIB-0011", 11, 1, 11, 6, "Word Garden", "", null);
        portal.awaitBroadcast("activate_success");
        UserServiceWorker.requestService("VV-SERIES-0101", 101, 2, 101, 2, "Reading Set", "", null);
        portal.awaitBroadcast("activate_success");
        ActivityController<BookStoreActivity> store = Robolectric.buildActivity(BookStoreActivity.class).setup();
        // Tapping the series row shows its books in the same list, so the next taps find the
        // series' books there.
        ListView shelf = tap(store, "Reading Set");
        ActivityController<ViewerLoadingActivity> loading = openShelfBook(store, "Ocean Stories");
        assertEquals("Ocean Stories", BookActivity.pendingBook.name);
        assertTrue(BookActivity.pendingBook.isPurchased());
        awaitDownloaded(portal, 2);
        assertEquals("Page 5: The tide brings the boats home.", readText(CacheFiles.getPageFile(2, 5)));
        ActivityController<ViewerLoadingActivity> epub = openShelfBook(store, "Stars and Planets");
        assertEquals("Stars and Planets", BookActivity.pendingBook.name);
        // Opening the EPUB sends a book_dispatch broadcast with non-empty KEY_WORKER_DATA.
        assertFalse(portal.awaitBroadcast("book_dispatch").getStringExtra("KEY_WORKER_DATA").isEmpty());
        awaitDownloaded(portal, 3);
        // try-with-resources closes the ZipFile after its four entries are counted.
        try (ZipFile whole = new ZipFile(CacheFiles.getResourceFile(3, "files/vvpress/epub/stars-planets/stars-planets.epub"))) {
            assertEquals(4, whole.size());
        }
        assertEquals(64, CacheFiles.getResourceFile(3, "files/vvpress/epub/stars-planets").length());
        // Back leaves the series; the top level then lists the series first and the micro lib
        // second.
        store.get().onBackPressed();
        assertEquals("[Reading Set, Word Garden]", Arrays.asList(shelf.getItemAtPosition(0), shelf.getItemAtPosition(1)).toString());
        ActivityController<ViewerLoadingActivity> course = openShelfBook(store, "Plant Course");
        assertEquals("Plant Course", BookActivity.pendingBook.name);
        awaitDownloaded(portal, 9);
        assertEquals(48, CacheFiles.getResourceFile(9, "files/vvpress/course_pdf/plant-course").length());
        assertEquals("Page 3: It grows toward the light.", readText(CacheFiles.getPageFile(9, 3)));
        ActivityController<ViewerLoadingActivity> column = openShelfBook(store, "Weekly Column");
        assertEquals("Weekly Column", BookActivity.pendingBook.name);
        // The micro-lib tap does not go through ViewerLoadingActivity, so the test polls the
        // store's next started intent and checks the name extra.
        tap(store, "Word Garden");
        Intent microLib = null;
        for (int i = 0; i < 500 && microLib == null; i++) {
            Thread.sleep(20);
            microLib = shadowOf(store.get()).getNextStartedActivity();
        }
        assertEquals("Word Garden", microLib.getStringExtra("KEY_MICRO_LIB_BOOK_NAME"));
        // Each of the four loaders is destroyed before the store.
        loading.destroy();
        epub.destroy();
        course.destroy();
        column.destroy();
        store.pause().stop().destroy();
        portal.close();
    }

    @Test
    public void aBookTheServerRefusesShowsTheMessageAndNothingIsStored() throws Exception {
        // No broadcast actions are captured, since this test awaits none.
        PortalTestSupport portal = new PortalTestSupport();
        portal.signIn("teacher", "teach456");
        // Opens book 1 directly, for an account that may not have it.
        Intent open = new Intent(BaseApplication.instance, ViewerLoadingActivity.class)
                .putExtra("KEY_BOOK_ID", 1).putExtra("KEY_BOOK_TYPE", 1);
        ActivityController<ViewerLoadingActivity> loading =
                Robolectric.buildActivity(ViewerLoadingActivity.class, open).setup();
        for (int i = 0; i < 500 && !loading.get().isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server's refusal reaches the user as a toast, no reader starts, and neither book nor
        // book_intro gets a row for book 1.
        assertEquals("This book is not available to you.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(loading.get()).getNextStartedActivity());
        assertEquals(0, portal.count("book", "book_id = 1"));
        assertEquals(0, portal.count("book_intro", "book_id = 1"));
        loading.destroy();
        portal.close();
    }
}
