/*
 * Holds a key entry and a playlist entry, each set separately, and exposes each one's chapter
 * list. getChapters reads from the key entry and getSourceChapters from the playlist entry, and
 * each returns null while its entry is unset.
 */
package com.bravano.vvportal.hls;

import com.bravano.vvportal.network.download.book.bean.ChapterInfo;
import com.bravano.vvportal.network.download.book.bean.DownloadEntry;

import java.util.ArrayList;

public class DownloadCallback {

    private DownloadEntry keyEntry;

    private DownloadEntry playlistEntry;

    public DownloadEntry getKeyEntry() {
        return keyEntry;
    }

    public void setKeyEntry(DownloadEntry keyEntry) {
        this.keyEntry = keyEntry;
    }

    public DownloadEntry getPlaylistEntry() {
        return playlistEntry;
    }

    public void setPlaylistEntry(DownloadEntry playlistEntry) {
        this.playlistEntry = playlistEntry;
    }

    public ArrayList<ChapterInfo> getChapters() {
        return keyEntry == null ? null : keyEntry.chapters;
    }

    public ArrayList<ChapterInfo> getSourceChapters() {
        return playlistEntry == null ? null : playlistEntry.chapters;
    }
}
