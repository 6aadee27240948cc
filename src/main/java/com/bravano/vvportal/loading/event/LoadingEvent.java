/*
 * Immutable pairing of a DownloadTask reference with a success flag; the task is stored as passed.
 */
package com.bravano.vvportal.loading.event;

import com.bravano.vvportal.network.download.book.bean.DownloadTask;

public class LoadingEvent {

    public final DownloadTask task;

    public final boolean success;

    public LoadingEvent(DownloadTask task, boolean success) {
        this.task = task;
        this.success = success;
    }
}
