/*
 * Uploads one lesson's note changes for a book and, when the server answers with code 1, marks
 * them synced in the classroom database. uploadNotes collects the resource ids of the given
 * download items and sends them with the added, updated and deleted note ids through ApiClient
 * while holding the shared lock. The response callback then runs markSynced. markSynced sets
 * note_state to 0 for added and updated notes, deletes the rows of deleted notes, and sets
 * file_status to 3 for each sent resource. It opens the database through ClassroomDatabaseHolder
 * and closes it in a finally block. getLock exposes the same lock object so other code can
 * synchronize on it.
 */
package com.bravano.vvportal.sync;

import android.content.ContentValues;
import android.text.TextUtils;

import com.bravano.vvportal.booksync.ApiClient;
import com.bravano.vvportal.booksync.ApiRequests;
import com.bravano.vvportal.booksync.ResponseListener;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.download.book.bean.DownloadItem;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Map;

public class NoteSyncManager {

    private static volatile NoteSyncManager instance = null;

    private final Object lock = new Object();

    private NoteSyncManager() {}

    public static NoteSyncManager getInstance() {
        if (instance == null) {
            synchronized (NoteSyncManager.class) {
                if (instance == null) instance = new NoteSyncManager();
            }
        }
        return instance;
    }

    public Object getLock() {
        return lock;
    }

    public void uploadNotes(int bookId, int lessonId, boolean inClass, ArrayList<Integer> added,
                            ArrayList<Integer> updated, ArrayList<Integer> deleted, ArrayList<DownloadItem> items) {
        ArrayList<String> resourceIds = new ArrayList<>();
        for (DownloadItem item : items) {
            resourceIds.add(item.resourceId);
        }
        synchronized (lock) {
            ApiClient.uploadNotes(bookId, lessonId, inClass, added, updated, deleted, resourceIds, new ResponseListener() {
                @Override
                public void onResponse(String response, Map<String, String> headers) {
                    try {
                        // A code other than 1, an unparsable body or a network error changes
                        // nothing locally, so the notes stay unsynced for a later upload.
                        if (ApiRequests.parseJson(response).optInt("code") == 1) {
                            markSynced(bookId, added, updated, deleted, resourceIds);
                        }
                    } catch (JSONException e) {
                        ErrorLogger.log(e);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    ErrorLogger.log(throwable);
                }
            });
        }
    }

    private void markSynced(int bookId, ArrayList<Integer> added, ArrayList<Integer> updated, ArrayList<Integer> deleted,
                            ArrayList<String> resourceIds) {
        // Added and updated ids get the same update, so they are merged into one IN list. For
        // example, added [3] and updated [5, 8] give note_id IN (3,5,8).
        ArrayList<Integer> kept = new ArrayList<>(added);
        kept.addAll(updated);
        CourseContext cb = ClassroomDatabaseHolder.getInstance().openDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("note_state", 0);
            // With an empty list the clause reads IN (), which SQLite accepts and which matches no
            // row.
            cb.update("note_info", cv, "note_book_id =? AND note_id IN (" + TextUtils.join(",", kept) + ")",
                    new String[]{String.valueOf(bookId)});
            cb.delete("note_info", "note_book_id =? AND note_id IN (" + TextUtils.join(",", deleted) + ")",
                    new String[]{String.valueOf(bookId)});
            ContentValues fileCv = new ContentValues();
            fileCv.put("file_status", 3);
            for (String resourceId : resourceIds) {
                cb.update("file_info", fileCv, "file_book_id =? AND file_resource_id =?",
                        new String[]{String.valueOf(bookId), resourceId});
            }
        } finally {
            ClassroomDatabaseHolder.getInstance().closeDatabase();
        }
    }
}
