package com.bravano.vvportal.record;

import android.database.Cursor;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;
import com.bravano.vvportal.multimedia.player.MediaPlaybackState;

public class BookRecordUtil {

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

    public static void saveOpenRecord(Book book, HlsUrlBuilder lesson, int courseId, boolean isMicroBook) {
        if (lesson != null) {
            RecordDatabase.getInstance(BaseApplication.instance).getOpenHelper().getWritableDatabase().execSQL(
                    "INSERT OR IGNORE INTO study_record (courseId, lessonId, progress, total) VALUES (?, ?, 0, ?)",
                    new Object[]{courseId, lesson.lessonId, lesson.duration});
        }
    }

    public static void savePlaybackRecord(Book book, HlsUrlBuilder lesson, MediaPlaybackState state) {
        if (lesson != null) {
            RecordDatabase.getInstance(BaseApplication.instance).getOpenHelper().getWritableDatabase().execSQL(
                    "INSERT OR REPLACE INTO study_record (courseId, lessonId, progress, total) VALUES (?, ?, ?, ?)",
                    new Object[]{lesson.courseId, lesson.lessonId, lesson.currentProgress, lesson.duration});
        }
    }
}
