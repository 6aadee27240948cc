/*
 * A singleton that holds three download lists: a page list, a buffered list and a removed list.
 * nextItem looks at the first item of the first non-empty list, checking buffered, then removed,
 * then pages, and tags it 1, 2 or 0, but does not remove it. The getters return the live lists, so
 * changes made through them alter the queues.
 */
package com.bravano.vvportal.download.session;

import android.util.Pair;

import com.bravano.vvportal.network.download.book.bean.DownloadItem;
import com.bravano.vvportal.network.download.book.bean.DownloadTask;

import java.util.ArrayList;

public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    private final ArrayList<DownloadItem> pageList = new ArrayList<>();

    private final ArrayList<DownloadItem> bufferedList = new ArrayList<>();

    private final ArrayList<DownloadItem> removedList = new ArrayList<>();

    public static SessionManager getInstance() {
        return instance;
    }

    public void clear() {
        pageList.clear();
        clearQueue();
        clearCache();
    }

    public void clearCache() {
        removedList.clear();
    }

    public void clearQueue() {
        bufferedList.clear();
    }

    public void removeItem(DownloadItem item) {
        pageList.remove(item);
    }

    /**
     * Replaces the page list contents; the other two lists are untouched.
     */
    public void setItems(ArrayList<DownloadItem> items) {
        pageList.clear();
        pageList.addAll(items);
    }

    public void addItems(ArrayList<DownloadItem> items) {
        bufferedList.addAll(items);
    }

    /**
     * Adds to the removed list, not to the page list.
     */
    public void appendItems(ArrayList<DownloadItem> items) {
        removedList.addAll(items);
    }

    public boolean isQueueEmpty() {
        return pageList.isEmpty() && bufferedList.isEmpty() && removedList.isEmpty();
    }

    /**
     * The task argument is not used; the result is null only when all three lists are empty.
     */
    public Pair<DownloadItem, Integer> nextItem(DownloadTask task) {
        if (!bufferedList.isEmpty()) {
            return new Pair<>(bufferedList.get(0), 1);
        }
        if (!removedList.isEmpty()) {
            return new Pair<>(removedList.get(0), 2);
        }
        return pageList.isEmpty() ? null : new Pair<>(pageList.get(0), 0);
    }

    public ArrayList<DownloadItem> getPageList() {
        return pageList;
    }

    public ArrayList<DownloadItem> getBufferedList() {
        return bufferedList;
    }

    public ArrayList<DownloadItem> getRemovedList() {
        return removedList;
    }
}
