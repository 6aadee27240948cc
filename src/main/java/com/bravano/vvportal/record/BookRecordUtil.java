package com.bravano.vvportal.record;

import android.database.Cursor;

import com.bravano.vvportal.BaseApplication;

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
}
