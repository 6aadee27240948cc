/*
 * Reads and writes two tables in RecordDatabase: study_record holds progress and total per course
 * and lesson, book_record holds when a member last opened a book. Opening a book records the open
 * time for the current user and seeds a study row without touching existing progress; playback
 * later overwrites that row with the lesson's current progress. Book lookups always filter by the
 * logged-in member and return nothing when there is none.
 */
package com.bravano.vvportal.record;

import android.database.Cursor;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.login.session.Member;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;
import com.bravano.vvportal.multimedia.player.MediaPlaybackState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BookRecordUtil {

    /**
     * Returns null when no row matches; if several match, only the first is read.
     */
    public static StudyRecord getRecord(int courseId, int lessonId) {
        StudyRecord record = null;
        Cursor c = RecordDatabase.getInstance(BaseApplication.instance).query(
                "SELECT progress, total FROM study_record WHERE courseId = ? AND lessonId = ?",
                new Object[]{courseId, lessonId});
        if (c.moveToNext()) {
            record = new StudyRecord(c.getLong(0), c.getLong(1));
        }
        c.close();
        return record;
    }

    public static BookRecord findRecord(Book book) {
        // Because the query orders by openTime descending, the first record is the newest, or null
        // when none exists.
        Iterator<BookRecord> records = queryByBookIds(Collections.singleton(book.id)).iterator();
        return records.hasNext() ? records.next() : null;
    }

    public static List<BookRecord> queryByBookIds(Set<Integer> bookIds) {
        List<BookRecord> records = new ArrayList<>();
        Member member = BaseApplication.instance.getCurrentUser();
        // Returns early with no user or no ids, which also avoids building an empty "IN ()" clause
        // that SQLite would reject.
        if (member == null || bookIds.isEmpty()) {
            return records;
        }
        // Integer ids are joined straight into the SQL, e.g. {3, 8} gives "IN (3,8)"; the member
        // id is bound as a parameter.
        Cursor c = RecordDatabase.getInstance(BaseApplication.instance).query("SELECT bookId, openTime FROM book_record"
                + " WHERE memberId = ? AND bookId IN (" + TextUtils.join(",", bookIds) + ") ORDER BY openTime DESC",
                new Object[]{member.id});
        while (c.moveToNext()) {
            records.add(new BookRecord(c.getInt(0), c.getLong(1)));
        }
        c.close();
        return records;
    }

    /**
     * The two writes are independent: book_record is written only with a logged-in user,
     * study_record whenever a lesson is given.
     */
    public static void saveOpenRecord(Book book, HlsUrlBuilder lesson, int courseId, boolean isMicroBook) {
        Member member = BaseApplication.instance.getCurrentUser();
        if (member != null) {
            // OR REPLACE replaces a conflicting row with a fresh open time.
            RecordDatabase.getInstance(BaseApplication.instance).getOpenHelper().getWritableDatabase().execSQL(
                    "INSERT OR REPLACE INTO book_record (memberId, bookId, openTime) VALUES (?, ?, ?)",
                    new Object[]{member.id, book.id, System.currentTimeMillis()});
        }
        if (lesson != null) {
            // OR IGNORE keeps an existing row, so reopening a lesson never resets saved progress;
            // a new row starts at 0 with the lesson's duration as total. The row is keyed by the
            // courseId argument, not lesson.courseId.
            RecordDatabase.getInstance(BaseApplication.instance).getOpenHelper().getWritableDatabase().execSQL(
                    "INSERT OR IGNORE INTO study_record (courseId, lessonId, progress, total) VALUES (?, ?, 0, ?)",
                    new Object[]{courseId, lesson.lessonId, lesson.duration});
        }
    }

    /**
     * Writes lesson.currentProgress and lesson.duration under lesson.courseId, replacing any
     * conflicting row; nothing is written when lesson is null.
     */
    public static void savePlaybackRecord(Book book, HlsUrlBuilder lesson, MediaPlaybackState state) {
        if (lesson != null) {
            RecordDatabase.getInstance(BaseApplication.instance).getOpenHelper().getWritableDatabase().execSQL(
                    "INSERT OR REPLACE INTO study_record (courseId, lessonId, progress, total) VALUES (?, ?, ?, ?)",
                    new Object[]{lesson.courseId, lesson.lessonId, lesson.currentProgress, lesson.duration});
        }
    }
}
