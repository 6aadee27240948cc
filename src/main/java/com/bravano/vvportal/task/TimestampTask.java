/*
 * Fetches a timestamp from SyncService for the book cache directory on a background thread and
 * reports it to a listener on the main thread, replaying the stored value to a listener attached
 * after completion.
 */
package com.bravano.vvportal.task;

import android.os.AsyncTask;

import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.helper.SyncService;
import com.bravano.vvportal.logs.ErrorLogger;

public class TimestampTask extends AsyncTask<Void, Void, Long> {
    private TimestampListener listener;
    private long result;
    private boolean finished;

    public interface TimestampListener {
        void notifyResult(long timestamp);
    }

    public TimestampTask(TimestampListener listener) {
        this.listener = listener;
    }

    @Override
    protected Long doInBackground(Void... params) {
        // Stays 0 when storage is not mounted or the fetch throws, so listeners cannot tell a
        // failure from a real zero timestamp; the task itself is handed to fetchTimestamp.
        long timestamp = 0;

        if (CacheFiles.isSdCardMounted()) {
            try {
                String path = CacheFiles.getBookDir().getAbsolutePath();
                timestamp = SyncService.fetchTimestamp(path, this);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        return timestamp;
    }

    public void setListener(TimestampListener listener) {
        this.listener = listener;
        if (finished) notifyResult(result);
    }

    @Override
    protected void onPostExecute(Long timestamp) {
        finished = true;
        result = timestamp;
        notifyResult(timestamp);
    }

    private void notifyResult(long timestamp) {
        if (listener != null) {
            listener.notifyResult(timestamp);
        }
    }
}
