/*
 * Writes a book's current page into shelf progress on a background thread, with no result or
 * listener.
 */
package com.bravano.vvportal.task;

import android.os.AsyncTask;

import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.database.sync.ShelfSync;

public class UpdateProgressTask extends AsyncTask<Integer, Void, Void>{
    @Override
    protected Void doInBackground(Integer... params) {
        // Arguments must come in the order current page, book id, group id; -1 for either id skips
        // the update entirely.
        int curPage = params[0];
        int bookId = params[1];
        int groupId = params[2];

        if (bookId != -1 && groupId != -1) {
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            try {
                ShelfSync.updateProgress(db, bookId, groupId, curPage);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return null;
    }
}
