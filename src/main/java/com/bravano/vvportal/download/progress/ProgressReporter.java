/*
 * Turns download and loading progress into percentage broadcasts keyed by book id. Each report or
 * advance overload picks a done value and a total value and hands them to send. send computes the
 * percentage and broadcasts it under one of two actions, with the id under "KEY_BOOK_ID" and the
 * percent under "progress". isTracked tests the same positive totalBytes condition that the first
 * report overload needs before anything is sent.
 */
package com.bravano.vvportal.download.progress;

import android.content.Intent;

import com.bravano.vvportal.cache.BroadcastUtil;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.hls.DownloadProgress;
import com.bravano.vvportal.network.download.book.bean.DownloadInfo;
import com.bravano.vvportal.network.download.book.bean.DownloadTask;

public class ProgressReporter {

    public static final String ACTION_DOWNLOAD_PROGRESS = "com.bravano.vvportal.download.progress";

    public static final String ACTION_LOADING_PROGRESS = "com.bravano.vvportal.viewer.loading.progress";

    private static void send(String action, int bookId, long done, long total) {
        // A total of zero or less sends nothing, which also keeps the division below from dividing
        // by zero.
        if (total > 0) {
            // Integer division truncates, then the result is capped at 100: 250 of 1000 gives 25,
            // and 1200 of 1000 gives 120, which becomes 100.
            BroadcastUtil.sendBroadcast(new Intent(action).putExtra("KEY_BOOK_ID", bookId)
                    .putExtra("progress", (int) Math.min(100, done * 100 / total)));
        }
    }

    public static void report(DownloadTask task, DownloadInfo info, DownloadProgress progress, CourseContext context, int type) {
        send(ACTION_DOWNLOAD_PROGRESS, task.bookId, progress.doneBytes, progress.totalBytes);
    }

    public static void report(CourseContext context, DownloadTask task, DownloadProgress progress) {
        send(ACTION_DOWNLOAD_PROGRESS, task.bookId, progress.startOffset + progress.resumeOffset, progress.totalSize);
    }

    public static void report(DownloadInfo info, float fraction) {
        // The fraction is scaled to whole percent against a total of 100, so 0.456 rounds 45.6 to
        // 46.
        send(ACTION_DOWNLOAD_PROGRESS, info.bookId, Math.round(fraction * 100), 100);
    }

    public static void report(DownloadInfo info, DownloadProgress progress, long bytes) {
        send(ACTION_DOWNLOAD_PROGRESS, info.bookId, bytes, progress.totalSize);
    }

    public static void advance(DownloadInfo info, DownloadProgress progress, long position) {
        // chapterPos is the total here, so a chapterPos of 0 sends nothing.
        send(ACTION_LOADING_PROGRESS, info.bookId, position, progress.chapterPos);
    }

    public static void advance(DownloadInfo info, float fraction) {
        send(ACTION_LOADING_PROGRESS, info.bookId, Math.round(fraction * 100), 100);
    }

    public static boolean isTracked(DownloadProgress progress, int type) {
        return progress.totalBytes > 0;
    }
}
