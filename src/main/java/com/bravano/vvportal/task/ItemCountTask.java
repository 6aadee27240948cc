/*
 * Counts items for one id in the database on a background thread and delivers the count to a
 * listener on the main thread, replaying it to any listener attached after completion.
 */
package com.bravano.vvportal.task;

import android.os.AsyncTask;

import com.bravano.vvportal.database.dao2.BookBuilder;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.logs.ErrorLogger;

public class ItemCountTask extends AsyncTask<Integer, Void, Integer> {
    private ItemCountListener listener;
    private int count;
    private boolean done;

    public interface ItemCountListener {
        void notifyResult(int count);
    }

    public ItemCountTask(ItemCountListener listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        int count = 0;
        // execute must be given at least one Integer; the id is read outside the try, so a missing
        // or null argument is not caught.
        int id = params[0];

        DbConnection db = DatabaseManager.getInstance().openDatabase();
        try {
            // Any query failure is logged and reported as a count of 0, the same value as an empty
            // result.
            count = BookBuilder.getInstance().getItemCount(db, id);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return count;
    }

    public void setListener(ItemCountListener listener) {
        this.listener = listener;
        if (done) notifyResult(count);
    }

    @Override
    protected void onPostExecute(Integer count) {
        done = true;
        this.count = count;
        notifyResult(count);
    }

    private void notifyResult(int count) {
        if (listener != null) {
            listener.notifyResult(count);
        }
    }
}
