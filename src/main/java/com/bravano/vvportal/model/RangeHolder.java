package com.bravano.vvportal.model;

import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.multimedia.player.MediaConfig;
import com.bravano.vvportal.multimedia.player.MediaPlaybackState;

/**
 * Holds a mutable start and end int pair, taken from the constructor's s and e arguments.
 */
public class RangeHolder {
    public int start, end;

    public RangeHolder(Book source, MediaPlaybackState media, MediaConfig style, int w, int s, int e) {
        start = s;
        end = e;
    }
}
