package com.bravano.vvportal.sync;

import com.bravano.vvportal.network.download.book.bean.DownloadItem;

import java.util.ArrayList;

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
        throw new UnsupportedOperationException("the API client has no note upload call");
    }
}
