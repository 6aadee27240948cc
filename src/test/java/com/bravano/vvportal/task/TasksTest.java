/*
 * Runs the app's AsyncTask classes one by one against real databases: the DatabaseManager
 * connection, the classroom connection and the Room ClassroomDatabase. setUp mounts external
 * storage, sets a member with id 7 and opens both connections, which tearDown closes. Each task
 * reports through a callback that stores into the shared result slot. finish waits for the
 * background step and then idles the main looper, so that callback has run before the assertions.
 */
package com.bravano.vvportal.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.DbThread;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.coursecard.CourseTemplateRefreshTime;
import com.bravano.vvportal.database.ClassroomDatabase;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.login.session.Member;
import com.bravano.vvportal.model2.RelUserClassBook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    private DbConnection conn;

    private CourseContext cb;

    /**
     * A one-slot array lets lambdas write a result that the test then reads.
     */
    private final Object[] result = new Object[1];

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BaseApplication.instance.member = new Member(7, 1, 0, 1, "reader", "t");
        conn = DatabaseManager.getInstance().openDatabase();
        cb = ClassroomDatabaseHolder.getInstance().openDatabase();
    }

    @After
    public void tearDown() {
        DatabaseManager.getInstance().closeDatabase();
        ClassroomDatabaseHolder.getInstance().closeDatabase();
    }

    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        task.get();
        // Without idling, the post-execute callback queued on the paused main looper would not
        // have run yet.
        ShadowLooper.idleMainLooper();
    }

    private static File write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the given number of zero bytes, creating parent folders first.
            out.write(new byte[bytes]);
        }
        return file;
    }

    private int count(DbConnection db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void chapterCheckReportsWhetherTheResourceIsKnownWithItsChapter() throws Exception {
        // Book 5 gets a download row with an auth file name and book 6 gets none. The check
        // therefore succeeds for 5, echoing all its inputs, and fails for 6.
        cb.execSQL("INSERT INTO download_info (download_book_id, download_auth_file_name) VALUES (5, 'a.key')");

        finish(new ChapterCheckTask(5, GoodsTypeUtil.MEDIA_BOOK, 3, "p", "n",
                (success, bookId, resourceId, chapterId, path, name) ->
                        result[0] = new Object[]{success, bookId, resourceId, chapterId, path, name}).execute());
        assertArrayEquals(new Object[]{true, 5, GoodsTypeUtil.MEDIA_BOOK, 3, "p", "n"}, (Object[]) result[0]);

        finish(new ChapterCheckTask(6, GoodsTypeUtil.MEDIA_BOOK, 3, "p", "n",
                (success, bookId, resourceId, chapterId, path, name) -> result[0] = success).execute());
        assertEquals(false, result[0]);
    }

    @Test
    public void clearingDeletesTheDownloadedBooksTheirRowsAndTheUsersClassData() throws Exception {
        // Sets up a downloaded page file, download and file rows for book 5, and classroom rows
        // for users 7 and 8.
        File page = write(new File(CacheFiles.getBookDir(), "5/page"), 4);
        cb.execSQL("INSERT INTO download_info (download_book_id) VALUES (5)");
        cb.execSQL("INSERT INTO file_info (file_book_id) VALUES (5)");
        ClassroomDatabase classroom = ClassroomDatabase.getInstance(BaseApplication.instance);
        DbThread.run(() -> {
            classroom.clearAllTables();
            classroom.userClassBookDao().insert(new RelUserClassBook(7, 5, 3, 100));
            classroom.userClassBookDao().insert(new RelUserClassBook(8, 5, 3, 100));
            classroom.courseTemplateRefreshTimeDao().insert(new CourseTemplateRefreshTime(5, 100, 1L));
        });

        finish(new ClearDatabaseTask(r -> result[0] = r).execute());

        // The task reports 1 and deletes the file and the rows of both tables. It removes only
        // member 7's class row, along with the template refresh time for book 5, classroom 100.
        assertEquals(1, result[0]);
        assertFalse(page.exists());
        assertEquals(0, count(cb, "SELECT COUNT(*) FROM download_info") + count(cb, "SELECT COUNT(*) FROM file_info"));
        assertNull(DbThread.call(() -> classroom.userClassBookDao().findByUserAndBookAndCompany(7, 5, 3)));
        assertNotNull(DbThread.call(() -> classroom.userClassBookDao().findByUserAndBookAndCompany(8, 5, 3)));
        assertNull(DbThread.call(() -> classroom.courseTemplateRefreshTimeDao().findByBookIdAndClassroomId(5, 100)));
    }

    @Test
    public void timestampTaskSumsTheSizesOfTheDownloadedBooks() throws Exception {
        // 10 bytes in book 5 and 5 bytes one folder deeper in book 6 must add up to 15, so the sum
        // has to cover nested folders.
        write(new File(CacheFiles.getBookDir(), "5/page"), 10);
        write(new File(CacheFiles.getBookDir(), "6/media/part"), 5);

        finish(new TimestampTask(size -> result[0] = size).execute());

        assertEquals(15L, result[0]);
    }

    @Test
    public void itemCountTaskCountsTheBooksOfASeries() throws Exception {
        // Series 20 lists three book ids in one comma-separated string and series 21 lists one, so
        // counting series 20 gives 3.
        conn.execSQL("INSERT INTO series (series_id, series_book_id) VALUES (20, '5,6,7'), (21, '8')");

        finish(new ItemCountTask(count -> result[0] = count).execute(20));

        assertEquals(3, result[0]);
    }

    @Test
    public void updateProgressKeepsTheLastPageOfABookInItsGroup() throws Exception {
        // Two saves for book 5, group 2 leave one row with the later page, 15. The save with book
        // -1 adds no row.
        new UpdateProgressTask().execute(12, 5, 2).get();
        new UpdateProgressTask().execute(15, 5, 2).get();
        new UpdateProgressTask().execute(9, -1, 2).get();

        Cursor c = conn.rawQuery("SELECT progress_book_id, progress_group_id, progress_page FROM book_progress", null);
        c.moveToFirst();
        assertEquals(1, c.getCount());
        assertArrayEquals(new int[]{5, 2, 15}, new int[]{c.getInt(0), c.getInt(1), c.getInt(2)});
        c.close();
    }
}
