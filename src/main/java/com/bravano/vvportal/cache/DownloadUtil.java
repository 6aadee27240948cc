/*
 * Answers download-related questions: whether the network is available, whether a page image is
 * cached on disk, and which notes of a book chapter sit in each state in the classroom database.
 */
package com.bravano.vvportal.cache;

import android.database.Cursor;

import com.bravano.vvportal.booksync.ApiClient;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.CourseContext;

import java.util.ArrayList;

public class DownloadUtil {

    public static boolean isNetworkAllowed(int bookId, int type) {
        return ApiClient.isNetworkAvailable();
    }

    public static boolean isPageAvailable(int bookId, int pageIndex, int bookType) {
        return CacheFiles.getPageFile(bookId, pageIndex).exists();
    }

    /**
     * Returns four lists. Indices 0 to 2 hold note ids in states 1 to 3, and index 3 holds every
     * matched note, so id 7 in state 2 lands in lists 1 and 3, while other states appear only in
     * list 3.
     */
    public static ArrayList<ArrayList<Integer>> queryNoteStates(int bookId, int chapterIndex, boolean viewer, int courseId) {
        ArrayList<ArrayList<Integer>> states = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            states.add(new ArrayList<>());
        }
        CourseContext cb = ClassroomDatabaseHolder.getInstance().openDatabase();
        try {
            Cursor c = cb.query("note_info", new String[]{"note_id", "note_state"},
                    "note_book_id =? AND note_chapter =? AND note_viewer =? AND note_course_id =?",
                    new String[]{String.valueOf(bookId), String.valueOf(chapterIndex), viewer ? "1" : "0",
                            String.valueOf(courseId)}, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    int state = c.getInt(1);
                    if (state >= 1 && state <= 3) {
                        states.get(state - 1).add(c.getInt(0));
                    }
                    states.get(3).add(c.getInt(0));
                }
            }
            cb.closeCursor(c);
        } finally {
            // The database is released in finally even if the query throws.
            ClassroomDatabaseHolder.getInstance().closeDatabase();
        }
        return states;
    }
}
