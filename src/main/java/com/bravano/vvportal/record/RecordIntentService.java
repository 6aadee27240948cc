/*
 * Uploads study progress that has not been sent. startUpload queues the service. onHandleIntent
 * then runs on the service's worker thread: it reads every study_record row with uploaded = 0,
 * posts them as one JSON array, and marks them uploaded only when the server's result code is 1.
 * Any exception is logged and ends the run, and rows not yet marked stay at 0 for a later run.
 */
package com.bravano.vvportal.record;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.booksync.ApiClient;
import com.bravano.vvportal.booksync.ApiRequests;
import com.bravano.vvportal.logs.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordIntentService extends IntentService {

    public RecordIntentService() {
        super("RecordIntentService");
    }

    public static void startUpload() {
        BaseApplication.instance.startService(new Intent(BaseApplication.instance, RecordIntentService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SupportSQLiteDatabase db = RecordDatabase.getInstance(this).getOpenHelper().getWritableDatabase();
        JSONArray records = new JSONArray();
        try (Cursor c = db.query("SELECT courseId, lessonId, progress, total FROM study_record WHERE uploaded = 0")) {
            while (c.moveToNext()) {
                records.put(new JSONObject().put("course_id", c.getInt(0)).put("lesson_id", c.getInt(1))
                        .put("progress", c.getLong(2)).put("total", c.getLong(3)));
            }
            if (records.length() == 0
                    || ApiRequests.parseResultCode(ApiClient.uploadStudyRecords(records.toString()).blockingGet()) != 1) {
                return;
            }
            for (int i = 0; i < records.length(); i++) {
                JSONObject r = records.getJSONObject(i);
                // The match includes progress, so a row whose progress changed after it was read
                // stays at 0 and is sent again. For example, progress read as 40 and then saved as
                // 55 leaves the row unmarked.
                db.execSQL("UPDATE study_record SET uploaded = 1"
                                + " WHERE courseId = ? AND lessonId = ? AND progress = ?",
                        new Object[]{r.getInt("course_id"), r.getInt("lesson_id"), r.getLong("progress")});
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
