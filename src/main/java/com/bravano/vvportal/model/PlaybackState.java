package com.bravano.vvportal.model;

import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;

/**
 * Carries one playback entry's settings. index and total are the only fields that can change after
 * construction, while limit, size, title, the Book and its HlsUrlBuilder stay final.
 */
public class PlaybackState {
    public final int limit;
    public int index, total;
    public final Book source;
    public final String title;
    public final HlsUrlBuilder media;
    public final int size;

    public PlaybackState(int index, int total, HlsUrlBuilder media, Book source, int limit, String title, int size) {
        this.limit = limit;
        this.index = index;
        this.total = total;
        this.source = source;
        this.media = media;
        this.title = title;
        this.size = size;
    }
}
