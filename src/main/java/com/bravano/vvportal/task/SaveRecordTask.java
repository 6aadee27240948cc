/*
 * Stores an AlipayOrder in the database on a background thread, then passes the constructor's flag
 * and order back to a listener on the main thread. No listener is taken at construction, so one
 * must be set through setListener; if the task has already finished, setting it delivers the
 * result immediately.
 */
package com.bravano.vvportal.task;

import android.os.AsyncTask;

import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.model2.AlipayOrder;
import com.bravano.vvportal.payment.ItemStore;

public class SaveRecordTask extends AsyncTask<Void, Void, Void> {
    private SaveRecordListener listener;
    private final boolean flag;
    private final AlipayOrder order;
    private boolean done;

    public interface SaveRecordListener {
        void notifyResult(boolean f, AlipayOrder order);
    }

    public SaveRecordTask(boolean flag, AlipayOrder order) {
        this.flag = flag;
        this.order = order;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A null or invalid order skips the database, and a failed save only prints a stack trace;
        // in every case the listener gets the same flag and order, so it cannot tell whether
        // anything was written.
        if (order != null && order.isValid()) {
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            try {
                ItemStore.saveOrder(db, order);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return null;
    }

    public void setListener(SaveRecordListener listener) {
        this.listener = listener;
        if (done) notifyResult();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        done = true;
        notifyResult();
    }

    private void notifyResult() {
        if (listener != null) {
            listener.notifyResult(flag, order);
        }
    }
}
