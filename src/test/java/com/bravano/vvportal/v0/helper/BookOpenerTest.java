/*
 * Robolectric tests for BookOpener: starting the right screen for a book, restoring the last
 * opened lesson, reading page sizes, deleting a book's data and files, and closing the current
 * book session. Before each test member 7 is signed in directly on BaseApplication, a
 * BookStoreActivity is started to launch from, the main and classroom connections are opened, and
 * the classroom tables are emptied. Results are read from the activity's next started intent, from
 * EventBus posts, from SQL counts and from cache directories. Work that the opener hands to other
 * threads or to the main looper is waited for with the polling await helper.
 */
package com.bravano.vvportal.v0.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.DbThread;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.cache.BroadcastUtil;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.coursecard.CourseTemplateRefreshTime;
import com.bravano.vvportal.database.ClassroomDatabase;
import com.bravano.vvportal.database.dao2.BookBuilder;
import com.bravano.vvportal.database.dao3.LessonDao;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.login.session.Member;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.model.MediaPlaylist;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.model2.BookGoods;
import com.bravano.vvportal.model2.PageSize;
import com.bravano.vvportal.model2.ReadSession;
import com.bravano.vvportal.model2.RelUserClassBook;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.prefs.TimeHelper;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.PDFMediaService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class BookOpenerTest {

    private final BookOpener opener = BookOpener.getInstance();

    private ActivityController<BookStoreActivity> controller;

    private BookStoreActivity activity;

    private DbConnection conn;

    /**
     * Classroom connection used for lesson, download_task and download_info rows; it and the main
     * connection are opened in setUp and closed in tearDown.
     */
    private CourseContext cb;

    private ClassroomDatabase classroom;

    /**
     * Written by onPlaylist from EventBus delivery and read by await on the test thread, hence
     * volatile.
     */
    private volatile MediaPlaylist playlist;

    @Before
    public void setUp() throws Exception {
        // The member is built with 7 as its first argument, the same value the shelf,
        // download_task and user-class-book rows use as their member id.
        BaseApplication.instance.member = new Member(7, 1, 0, 1, "reader", "t");
        controller = Robolectric.buildActivity(BookStoreActivity.class).setup();
        activity = controller.get();
        conn = DatabaseManager.getInstance().openDatabase();
        cb = ClassroomDatabaseHolder.getInstance().openDatabase();
        classroom = ClassroomDatabase.getInstance(BaseApplication.instance);
        // Run through DbThread so each test starts with no user-class-book or refresh-time rows
        // left by an earlier one.
        DbThread.run(classroom::clearAllTables);
    }

    @After
    public void tearDown() {
        controller.destroy();
        // Only the playlist test registers this subscriber; greenrobot EventBus only logs a
        // warning when unregistering one that was never registered, so every test can share this
        // teardown.
        EventBus.getDefault().unregister(this);
        DatabaseManager.getInstance().closeDatabase();
        ClassroomDatabaseHolder.getInstance().closeDatabase();
    }

    @Subscribe
    public void onPlaylist(MediaPlaylist playlist) {
        this.playlist = playlist;
    }

    /**
     * Saves a book with company 3, company identifier "co3" and identifier "b" plus the id,
     * through BookBuilder on both connections; the micro-library test reads these values back from
     * the launch intent.
     */
    private Book savedBook(int id, int type) {
        Book book = new Book();
        book.id = id;
        book.bookType = type;
        book.name = "Book " + id;
        book.companyId = 3;
        book.companyIdentifier = "co3";
        book.identifier = "b" + id;
        BookBuilder.getInstance().saveBook(conn, cb, book);
        return book;
    }

    /**
     * Only lessonId, courseId, courseType and lessonNo vary between lessons; every other
     * constructor argument is the same for each one.
     */
    private static HlsUrlBuilder lesson(int lessonId, int courseId, int courseType, int lessonNo) {
        return new HlsUrlBuilder(lessonId, courseId, courseType, lessonNo, "Lesson " + lessonNo, "http://cdn/v" + lessonId,
                null, 0, 60, 1000L, 0, 0, 0, 0, 640, 360, 8, "ev", null, 1600000000L, -1, -1, -1, null, null, 0, 0, 0, "",
                0, "", -1, "", "");
    }

    /**
     * Polls up to 500 times, idling the main looper before each check and sleeping 10 ms after a
     * miss, so it waits about 5 seconds at most; it returns the first non-null value, or null on
     * timeout, on which callers then fail.
     */
    private static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private Intent awaitStartedActivity() throws Exception {
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Returns the first column of the first row, so it suits COUNT(*) queries, which always yield
     * exactly one row.
     */
    private int count(String sql) {
        Cursor c = cb.rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void openingABookStartsTheViewerWithItsExtrasAndMovesItToTheTopOfTheShelf() {
        // The shelf row starts with add_time 100, so any current time written by opening the book
        // is larger.
        conn.execSQL("INSERT INTO book_shelf (member_id, id, type, add_time) VALUES (7, 5, 1, 100)");
        Book book = savedBook(5, GoodsTypeUtil.BOOK);

        // Opening a book object starts the viewer without a looper turn, so the intent is read at
        // once rather than awaited.
        opener.openBookObject(activity, book);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewerLoadingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, intent.getIntExtra("KEY_BOOK_ID", -1));
        assertEquals(GoodsTypeUtil.BOOK, intent.getIntExtra("KEY_BOOK_TYPE", -1));
        Cursor c = conn.rawQuery("SELECT add_time FROM book_shelf WHERE member_id = 7 AND id = 5", null);
        c.moveToFirst();
        assertTrue(c.getLong(0) > 100);
        c.close();

        // Opening from within a book adds the lesson id 12 and the flag that asks the viewer to
        // open the media playlist.
        opener.openBookFromBook(activity, book, 12, true);

        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(12, intent.getIntExtra("KEY_BOOK_LESSON_ID", -1));
        assertTrue(intent.getBooleanExtra("KEY_OPEN_MEDIA_PLAYLIST", false));
    }

    @Test
    public void goodsTypeChoosesTheMicroLibraryOrTheMediaPlaylist() throws Exception {
        savedBook(8, GoodsTypeUtil.MICRO_LIB);

        // The call passes company 0 and empty identifiers, yet the intent carries 3, "co3" and
        // "b8", so the opener looks up the saved book first; the launch comes later, hence
        // awaitStartedActivity.
        opener.openBookByType(activity, 8, GoodsTypeUtil.MICRO_LIB, 0, "", "");

        Intent intent = awaitStartedActivity();
        assertEquals(MicroLibActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(8, intent.getIntExtra("KEY_MICRO_LIB_BOOK_ID", -1));
        assertEquals("b8", intent.getStringExtra("KEY_MICRO_LIB_BOOK_IDF"));
        assertEquals(3, intent.getIntExtra("KEY_MICRO_LIB_BOOK_CID", -1));
        assertEquals("co3", intent.getStringExtra("KEY_MICRO_LIB_BOOK_CIDF"));
        assertEquals("Book 8", intent.getStringExtra("KEY_MICRO_LIB_BOOK_NAME"));
        assertFalse(intent.getBooleanExtra("IS_PURE", true));

        savedBook(9, GoodsTypeUtil.MULTIMEDIA);
        // Only lesson 31 has the multimedia course type; lesson 32 has type 9999 and must be left
        // out of the playlist.
        LessonDao.insertLessons(cb, Arrays.asList(lesson(31, 9, GoodsTypeUtil.MULTIMEDIA, 1), lesson(32, 9, 9999, 2)));
        // Registered only now so the first posted playlist seen is the one for book 9.
        EventBus.getDefault().register(this);

        opener.openBookByType(activity, 9, GoodsTypeUtil.MULTIMEDIA, 0, "", "");

        MediaPlaylist opened = await(() -> playlist);
        assertEquals(9, opened.source.id);
        assertEquals(1, opened.media.urlList.size());
        assertEquals(31, opened.media.urlList.get(0).lessonId);
        // A multimedia book posts its playlist instead of starting any activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSignedOutUserOpensNothingAndHasNoPageSize() {
        // Clearing the member signs the user out for every call below.
        BaseApplication.instance.member = null;

        opener.openBook(activity, 5, GoodsTypeUtil.BOOK);
        opener.openBookByType(activity, 5, GoodsTypeUtil.BOOK, 3, "co3", "b5");
        opener.openBookWithLesson(activity, 5, 3, "co3", "b5", GoodsTypeUtil.BOOK, 12, false);

        assertNull(shadowOf(activity).getNextStartedActivity());
        // queryPageSize answers null for a signed-out user rather than an empty size.
        assertNull(opener.queryPageSize(cb, 5));
    }

    @Test
    public void pageSizeComesFromTheUsersDownloadTask() {
        // Book 5's task belongs to member 7 and book 6's to member 8, so only the first matches
        // the signed-in user.
        cb.execSQL("INSERT INTO download_task (task_book_id, task_user_id, task_width, task_height) VALUES (5, 7, 768, 1024)");
        cb.execSQL("INSERT INTO download_task (task_book_id, task_user_id, task_width, task_height) VALUES (6, 8, 600, 800)");

        PageSize size = opener.queryPageSize(cb, 5);
        PageSize otherUsers = opener.queryPageSize(cb, 6);

        assertEquals(768, size.width);
        assertEquals(1024, size.height);
        // A book with no task for this user still gets a PageSize, with width and height 0, unlike
        // the signed-out case.
        assertEquals(0, otherUsers.width);
        assertEquals(0, otherUsers.height);
    }

    @Test
    public void theLessonOpenedWithinADayIsReopenedAndAnOlderOneIsNot() throws Exception {
        savedBook(5, GoodsTypeUtil.BOOK);
        savedBook(6, GoodsTypeUtil.BOOK);
        LessonDao.insertLessons(cb, Arrays.asList(lesson(21, 6, 10, 1), lesson(22, 6, 10, 2)));
        // Seconds since the epoch, the unit the last-opened time is saved in here.
        int now = (int) (System.currentTimeMillis() / 1000L);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) BaseApplication.instance.executor;
        // A stale entry starts nothing, so a rise in the executor's completed task count is the
        // only sign that the restore has finished.
        long done = executor.getCompletedTaskCount();

        // 25 hours old, past one day, so restoring must start no activity.
        TimeHelper.saveLastOpened(5, GoodsTypeUtil.BOOK, now - 25 * 60 * 60, -1, -1);
        opener.restoreLastOpened(activity);

        assertNotNull(await(() -> executor.getCompletedTaskCount() > done ? true : null));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // One minute old with lesson 22 and lesson number 2, so book 6 is reopened at that lesson
        // and BookActivity's static pending book and url are set from it.
        TimeHelper.saveLastOpened(6, GoodsTypeUtil.BOOK, now - 60, 22, 2);
        opener.restoreLastOpened(activity);

        Intent intent = awaitStartedActivity();
        assertEquals(6, intent.getIntExtra("KEY_BOOK_ID", -1));
        assertEquals(6, BookActivity.pendingBook.id);
        assertEquals(22, BookActivity.pendingUrl.lessonId);
    }

    @Test
    public void deletingABooksDataRemovesItsRowsAndFilesOnly() throws Exception {
        Book book5 = savedBook(5, GoodsTypeUtil.BOOK);
        savedBook(6, GoodsTypeUtil.BOOK);
        // Both books get a download_info row; only book 5's must go.
        cb.execSQL("INSERT INTO download_info (download_book_id) VALUES (5), (6)");
        DbThread.run(() -> {
            classroom.userClassBookDao().insert(new RelUserClassBook(7, 5, 3, 100));
            classroom.userClassBookDao().insert(new RelUserClassBook(7, 6, 3, 100));
            classroom.courseTemplateRefreshTimeDao().insert(new CourseTemplateRefreshTime(5, 100, 1L));
        });
        File dir5 = new File(CacheFiles.getBookDir(), "5");
        File dir6 = new File(CacheFiles.getBookDir(), "6");
        // Book 5 gets a nested page directory so removal must be recursive; book 6's directory
        // must survive.
        assertTrue(new File(dir5, "page").mkdirs() && dir6.mkdirs());
        ReadSession session = new ReadSession(GoodsTypeUtil.BOOK, 0, 0, book5, false);

        // Both deletions run on DbThread and complete before the assertions below read the
        // results.
        DbThread.run(() -> {
            opener.deleteBookData(cb, session);
            opener.deleteBookFilesSync(session, true);
        });

        assertEquals(0, count("SELECT COUNT(*) FROM download_info WHERE download_book_id = 5"));
        assertEquals(1, count("SELECT COUNT(*) FROM download_info WHERE download_book_id = 6"));
        // DAO lookups go through DbThread.call, like the inserts above.
        assertNull(DbThread.call(() -> classroom.userClassBookDao().findByUserAndBookAndCompany(7, 5, 3)));
        assertNotNull(DbThread.call(() -> classroom.userClassBookDao().findByUserAndBookAndCompany(7, 6, 3)));
        assertNull(DbThread.call(() -> classroom.courseTemplateRefreshTimeDao().findByBookIdAndClassroomId(5, 100)));
        assertFalse(dir5.exists());
        assertTrue(dir6.exists());
    }

    @Test
    public void deletingASeriesDataRemovesEachOfItsBooks() throws Exception {
        // Series 20 holds books 7 and 8; the download_info row for book 9 below belongs to neither
        // and must remain.
        BookGoods series = new BookGoods(20);
        series.subBooks.add(savedBook(7, GoodsTypeUtil.BOOK));
        series.subBooks.add(savedBook(8, GoodsTypeUtil.BOOK));
        cb.execSQL("INSERT INTO download_info (download_book_id) VALUES (7), (8), (9)");
        DbThread.run(() -> {
            classroom.userClassBookDao().insert(new RelUserClassBook(7, 7, 3, 100));
            classroom.userClassBookDao().insert(new RelUserClassBook(7, 8, 3, 100));
        });
        File dir8 = new File(CacheFiles.getBookDir(), "8");
        assertTrue(dir8.mkdirs());
        ReadSession session = new ReadSession(GoodsTypeUtil.SERIES, 0, 0, series, false);

        DbThread.run(() -> {
            opener.deleteBookData(cb, session);
            // Files are removed with the flag false as well, as the missing directory for book 8
            // shows.
            opener.deleteBookFilesSync(session, false);
        });

        assertEquals(1, count("SELECT COUNT(*) FROM download_info"));
        assertNull(DbThread.call(() -> classroom.userClassBookDao().findByUserAndBookAndCompany(7, 7, 3)));
        assertNull(DbThread.call(() -> classroom.userClassBookDao().findByUserAndBookAndCompany(7, 8, 3)));
        assertFalse(dir8.exists());
    }

    @Test
    public void closingABookStopsItsPdfMediaOrClearsItsMediaCacheAndForgetsIt() throws Exception {
        // A one-element array lets the anonymous receiver record the broadcast.
        boolean[] closed = new boolean[1];
        BroadcastUtil.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closed[0] = true;
            }
        }, new IntentFilter("book_closed"));
        // Book 5 is marked as open so closing can be seen to clear bookOpened.
        BaseApplication.setBookOpening(5, true);
        // A book-type session for book 5 with lesson -1, which closing must stop and forget.
        opener.setCurrentIds(5, -1, GoodsTypeUtil.BOOK);

        opener.closeBookSession();
        // Idling the main looper lets the "book_closed" broadcast reach the receiver.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PDFMediaService.class.getName(),
                shadowOf(BaseApplication.instance).getNextStoppedService().getComponent().getClassName());
        assertFalse(BaseApplication.instance.bookOpened);
        assertTrue(closed[0]);
        List<Integer> last = TimeHelper.getLastOpened();
        // Both values of the last-opened entry are reset to -1.
        assertEquals(-1, (int) last.get(0));
        assertEquals(-1, (int) last.get(1));

        // Book 9's media cache gets a file so its deletion can be observed.
        File mediaCache = CacheFiles.getUserMediaCacheDir(9);
        assertTrue(new File(mediaCache, "segment").createNewFile());
        opener.setCurrentIds(9, 31, GoodsTypeUtil.MEDIA_BOOK);

        // A media-book session stops no service and removes its cache directory off the test
        // thread, hence the await on its existence.
        opener.closeBookSession();

        assertNull(shadowOf(BaseApplication.instance).getNextStoppedService());
        assertNotNull(await(() -> mediaCache.exists() ? null : true));
    }
}
