package com.bravano.vvportal.model;

import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;

public class PlaybackState {
    public final int limit;
    public int index, total;
    public final Book source;
    public final String title;
    public final HlsUrlBuilder media;
    public final int size;

    public PlaybackState(int i, int t, HlsUrlBuilder m, Book b, int l, String d, int s) {
        limit = l;
        index = i;
        total = t;
        source = b;
        media = m;
        title = d;
        size = s;
    }
}
