package com.bravano.vvportal.multimedia.player;

import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.model2.BookGoods;
import com.bravano.vvportal.multimedia.player.MediaPlaybackState;
import com.bravano.vvportal.multimedia.playback.engine.PlaybackController.PlaybackListener;

public class PlaybackBundle {

    public final Book settings;

    public final BookGoods user;

    public final MediaPlaybackState track;

    public final PlaybackListener listener;

    public final int index;

    public PlaybackBundle(Book settings,
                          BookGoods user,
                          MediaPlaybackState track,
                          PlaybackListener listener,
                          int index) {
        this.settings = settings;
        this.user = user;
        this.track = track;
        this.listener = listener;
        this.index = index;
    }
}
