/*
 * Drives the book download queue end to end through PortalTestSupport, which signs in, waits for
 * broadcasts and events, and counts rows in the classroom database. Each test loads a book with
 * BookSyncManager.loadBook and waits for the book-updated broadcast before queueing its
 * DownloadTask, then checks download_info status and the files under the cache. The cases cover
 * queue order across trial and purchased books, a pause with no network and a resume from a temp
 * file, a font refused for a wrong md5, and an HLS lesson unpacked and replayed through a local
 * playlist.
 */
package com.bravano.vvportal.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.DbThread;
import com.bravano.vvportal.PortalTestSupport;
import com.bravano.vvportal.booksync.BookSyncManager;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.database.HLSDatabase;
import com.bravano.vvportal.database.dao2.BookBuilder;
import com.bravano.vvportal.database.dao3.ResourceDao;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.model.LessonItem;
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.loading.event.LoadStatusEvent;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.multimedia.hls.cache.HlsPlaylist;
import com.bravano.vvportal.multimedia.hls.cache.HlsSegment;
import com.bravano.vvportal.network.download.book.bean.DownloadTask;
import com.bravano.vvportal.update.BookUpdateHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class LoadDispatcherTest {

    /**
     * Resource folder of book 1, whose merged page files the tests check.
     */
    private static final String FOX = "files/vvpress/pdf/little-fox";

    /**
     * Built fresh for each test and closed in tearDown.
     */
    private PortalTestSupport portal;

    @Before
    public void setUp() throws Exception {
        portal = new PortalTestSupport(BookUpdateHandler.ACTION_BOOK_UPDATED, "activate_success");
        portal.signIn("reader", "secret123");
    }

    @After
    public void tearDown() throws Exception {
        portal.close();
    }

    /**
     * Sets company 1 and the given book id, type and identifier, loads the book, and blocks until
     * the book-updated broadcast, so the book's data exists before the task is queued.
     */
    private DownloadTask loaded(int bookId, int type, String identifier) throws Exception {
        DownloadTask task = new DownloadTask();
        task.bookId = bookId;
        task.type = type;
        task.companyId = 1;
        task.companyIdentifier = "vvpress";
        task.bookIdentifier = identifier;
        BookSyncManager.loadBook(task);
        portal.awaitBroadcast(BookUpdateHandler.ACTION_BOOK_UPDATED);
        return task;
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 seconds, idling the main looper each round
     * so posted work can run; the closing assertion fails if the row never appears or if more than
     * one row matches.
     */
    private void await(String table, String where) throws Exception {
        for (int i = 0; i < 500 && portal.countClassroom(table, where) == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, portal.countClassroom(table, where));
    }

    /**
     * Merged page file for a page of a book's resource folder.
     */
    private static File page(int bookId, String folder, int page) {
        return CacheFiles.getMergeFile(bookId, page, folder);
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Reads book 1's font path on DbThread and releases the cursor and the database through the
     * holder, pairing each open with a close.
     */
    private static String fontPath() throws Exception {
        return DbThread.call(() -> {
            CourseContext cc = ClassroomDatabaseHolder.getInstance().openDatabase();
            Cursor c = cc.rawQuery("SELECT download_font_path FROM download_info WHERE download_book_id = 1", null);
            // The row is expected to exist, so the result of moveToNext is not checked.
            c.moveToNext();
            String path = c.getString(0);
            cc.closeCursor(c);
            ClassroomDatabaseHolder.getInstance().closeDatabase();
            return path;
        });
    }

    @Test
    public void theQueueDownloadsTrialBooksTrialPagesAndFileThenMovesOnToAPurchasedBookAndAllItsPages() throws Exception {
        DownloadTask garden = loaded(6, GoodsTypeUtil.BOOK, "garden-science");
        DownloadTask stars = loaded(3, GoodsTypeUtil.EPUB, "stars-planets");
        DownloadTask fox = loaded(1, GoodsTypeUtil.BOOK, "little-fox");
        PortalTestSupport.queue(garden);
        PortalTestSupport.queue(stars);
        PortalTestSupport.queue(fox);

        // Only the last queued book is awaited; books 6 and 3 are then asserted finished, which
        // relies on the queue completing them first.
        await("download_info", "download_book_id = 1 AND download_status = 3");
        assertEquals(1, portal.countClassroom("download_info", "download_book_id = 6 AND download_status = 3"));
        // The trial book keeps a 32-byte resource and pages up to 2 only, with page 3 absent.
        assertEquals(32, CacheFiles.getResourceFile(6, "files/vvpress/pdf/garden-science").length());
        assertTrue(page(6, "files/vvpress/pdf/garden-science", 2).exists());
        assertFalse(page(6, "files/vvpress/pdf/garden-science", 3).exists());
        assertEquals("Page 2: Roots grow down, shoots grow up.", text(CacheFiles.getPageFile(6, 2)));
        assertEquals(1, portal.countClassroom("download_info", "download_book_id = 3 AND download_status = 3"));
        assertEquals(16, CacheFiles.getResourceFile(3, "files/vvpress/epub/stars-planets").length());
        // For the epub only the trial file is present, not the full one.
        assertTrue(CacheFiles.getResourceFile(3, "files/vvpress/epub/stars-planets/stars-planets-trial.epub").exists());
        assertFalse(CacheFiles.getResourceFile(3, "files/vvpress/epub/stars-planets/stars-planets.epub").exists());
        // The purchased book gets all 16 merged pages.
        for (int i = 1; i <= 16; i++) {
            assertTrue(page(1, FOX, i).exists());
        }
        assertEquals("Page 3: The book has letters she cannot read.", text(CacheFiles.getPageFile(1, 3)));
        assertFalse(CacheFiles.getPageFile(1, 4).exists());
    }

    @Test
    public void withTheNetworkOffTheBookIsPausedAndOnceBackItsInterruptedPageResumesFromTheTempFile() throws Exception {
        DownloadTask fox = loaded(1, GoodsTypeUtil.BOOK, "little-fox");
        // A temp file holding five "#" characters stands for an interrupted download of page 1.
        Files.write(new File(page(1, FOX, 1).getPath() + ".temp").toPath(), "#####".getBytes(StandardCharsets.UTF_8));
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the queue is expected to pause the book instead of downloading.
        shadowOf(cm).setActiveNetworkInfo(null);

        PortalTestSupport.queue(fox);
        // Checked at once after queueing, without polling: status 2 and no merged page 1.
        assertEquals(1, portal.countClassroom("download_info", "download_book_id = 1 AND download_status = 2"));
        assertFalse(page(1, FOX, 1).exists());

        shadowOf(cm).setActiveNetworkInfo(online);
        PortalTestSupport.queue(fox);
        await("download_info", "download_book_id = 1 AND download_status = 3");
        // The finished page begins with the five temp bytes, so the download appended to the temp
        // file rather than starting over; the page text follows from index 5.
        assertTrue(text(page(1, FOX, 1)).startsWith("#####"));
        assertEquals("1: Little Fox wakes up in the woods.", text(CacheFiles.getPageFile(1, 1)).substring(5));
        assertTrue(CacheFiles.getResourceFile(1, fontPath()).exists());
    }

    @Test
    public void aFontWhoseMd5DoesNotMatchItsNameIsRefusedAndTheBookStops() throws Exception {
        DownloadTask fox = loaded(1, GoodsTypeUtil.BOOK, "little-fox");
        String font = fontPath();
        // Content that does not match the font's name is placed where the font zip goes, so the
        // md5 check fails.
        Files.write(CacheFiles.getZipFile(1, font).toPath(), "not the font".getBytes(StandardCharsets.UTF_8));

        PortalTestSupport.queue(fox);
        // The book stops with a load status event for book 1, and neither the font nor any page is
        // unpacked.
        assertEquals(1, portal.awaitEvent(LoadStatusEvent.class).bookId);
        assertFalse(CacheFiles.getResourceFile(1, font).exists());
        assertFalse(page(1, FOX, 1).exists());
    }

    @Test
    public void anHlsLessonIsUnpackedItsPlaylistAndKeyStoredAndAPlaylistRebuiltForTheLocalServer() throws Exception {
        File folder = portal.downloadVideoLesson();
        // The lesson's HLS database is read for its playlist and segments and closed before the
        // assertions.
        HLSDatabase db = HLSDatabase.open(BaseApplication.appContext, CacheFiles.getShdFile(folder).getAbsolutePath());
        HlsPlaylist playlist = DbThread.call(() -> db.getPlaylistDao().getPlaylist());
        List<HlsSegment> segments = DbThread.call(() -> db.getSegmentDao().getSegments());
        db.close();
        // The segments are attached so buildPlaylist below can list them.
        playlist.setSegments(segments);

        assertEquals(3, segments.size());
        // Decrypting segment 1.ts with the key saved in the playlist must give the expected plain
        // bytes, showing the segment is stored encrypted and its key kept.
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(playlist.keyContent, "AES"), new IvParameterSpec(new byte[16]));
        assertArrayEquals("lesson 701 1.ts".getBytes(StandardCharsets.UTF_8),
                aes.doFinal(Files.readAllBytes(new File(folder, "1.ts").toPath())));
        // The arguments appear in the asserts as resource id 701, group 7, token "t", item 2 and
        // port 8123; the key line and every segment URL point at the local server, with the
        // segment's absolute path URL-encoded, and the list ends with EXT-X-ENDLIST.
        String local = playlist.buildPlaylist(701, 7, "t", 2, 8123, folder);
        assertTrue(local.contains("URI=\"http://127.0.0.1:8123/vsts/key?resId=701&groupId=7&itemId=2&token=t\","));
        assertTrue(local.contains("http://127.0.0.1:8123/vsts/ts?resId=701&groupId=7&itemId=2&token=t&path="
                + java.net.URLEncoder.encode(new File(folder, "1.ts").getAbsolutePath(), "UTF-8")));
        assertTrue(local.endsWith("#EXT-X-ENDLIST\n"));
    }
}
