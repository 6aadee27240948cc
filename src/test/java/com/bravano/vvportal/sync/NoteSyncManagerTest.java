/*
 * Checks highlight sync for book 5, chapter 2, using notes in the classroom database's note_info
 * table. Notes are uploaded and their states updated after a sync, and they are left alone when
 * the upload is refused. saveHighlights starts the sync and waits on the application executor.
 * note and noteStates write and read the rows that the assertions compare.
 */
package com.bravano.vvportal.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.PortalTestSupport;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.v0.helper.BookOpener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class NoteSyncManagerTest {

    private PortalTestSupport portal;

    private CourseContext cb;

    @Before
    public void setUp() throws Exception {
        portal = new PortalTestSupport();
        portal.signIn("reader", "secret123");
        cb = ClassroomDatabaseHolder.getInstance().openDatabase();
    }

    @After
    public void tearDown() throws Exception {
        ClassroomDatabaseHolder.getInstance().closeDatabase();
        portal.close();
    }

    /**
     * Deleting first lets a note id be reused with a new state.
     */
    private void note(int id, int state) {
        cb.execSQL("DELETE FROM note_info WHERE note_id = " + id);
        cb.execSQL("INSERT INTO note_info (note_id, note_book_id, note_chapter, note_viewer, note_course_id, note_state)"
                + " VALUES (" + id + ", 5, 2, 1, 0, " + state + ")");
    }

    private String query(String sql) {
        Cursor c = cb.rawQuery(sql, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    private String noteStates() {
        // The ordered subquery lists notes by id, giving results such as "2:0,4:0".
        return query("SELECT group_concat(note_id || ':' || note_state) FROM (SELECT * FROM note_info ORDER BY note_id)");
    }

    private void saveHighlights() throws Exception {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) BaseApplication.instance.executor;
        // The sync is awaited by counting completed executor tasks. The loop polls up to 5 s (500
        // × 10 ms) until at least one more task than before has finished.
        long done = executor.getCompletedTaskCount();
        BookOpener.getInstance().syncHighlights(5, 2, true, 0, 12, false);
        for (int i = 0; i < 500 && executor.getCompletedTaskCount() == done; i++) {
            Thread.sleep(10);
        }
        assertTrue(executor.getCompletedTaskCount() > done);
    }

    @Test
    public void savedHighlightsAreUploadedAndMarkedSyncedAndARefusedUploadLeavesThemUnsynced() throws Exception {
        int member = BaseApplication.instance.getCurrentUser().id;
        note(2, 1);
        note(4, 1);
        // Adds a file row for resource '2' at status 0. After the upload, its status is expected
        // to be 3.
        cb.execSQL("INSERT INTO file_info (file_book_id, file_resource_id, file_status) VALUES (5, '2', 0)");

        saveHighlights();

        assertEquals(Arrays.asList("2", "4"), portal.server.notes(member, 5, 12));
        assertEquals("2:0,4:0", noteStates());
        assertEquals("3", query("SELECT file_status FROM file_info WHERE file_resource_id = '2'"));

        // Note 3 gets state 2 and note 4 gets state 3. Logging out makes the next upload fail, so
        // the server list and the local states stay as they were.
        note(3, 2);
        note(4, 3);
        portal.fetch("user/logout");

        saveHighlights();

        assertEquals(Arrays.asList("2", "4"), portal.server.notes(member, 5, 12));
        assertEquals("2:0,3:2,4:3", noteStates());

        portal.signIn("reader", "secret123");
        saveHighlights();

        // Signed in again, the upload goes through. The server now holds notes 2 and 3, and note
        // 4, which had state 3, is gone both locally and on the server.
        assertEquals(Arrays.asList("2", "3"), portal.server.notes(member, 5, 12));
        assertEquals("2:0,3:0", noteStates());
    }
}
