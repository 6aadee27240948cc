/*
 * Immutable group of what one playback call carries: a Book, its BookGoods entry, the
 * MediaPlaybackState, a PlaybackListener and an int index. Every field is final and set once in
 * the constructor, so a bundle cannot change after it is built.
 */
package com.bravano.vvportal.multimedia.player;

import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.model2.BookGoods;
import com.bravano.vvportal.multimedia.playback.engine.PlaybackController.PlaybackListener;

public class PlaybackBundle {

    public final Book book;

    public final BookGoods goods;

    public final MediaPlaybackState media;

    public final PlaybackListener listener;

    public final int index;

    public PlaybackBundle(Book book,
                          BookGoods goods,
                          MediaPlaybackState media,
                          PlaybackListener listener,
                          int index) {
        this.book = book;
        this.goods = goods;
        this.media = media;
        this.listener = listener;
        this.index = index;
    }
}
