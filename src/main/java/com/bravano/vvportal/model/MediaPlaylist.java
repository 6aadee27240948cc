/*
 * Bundles a Book, its MediaPlaybackState, a MediaConfig, a list position and a width and height as
 * public mutable fields for playback display. Both constructors fill everything except entries.
 */
package com.bravano.vvportal.model;

import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.model2.ClassroomData;
import com.bravano.vvportal.multimedia.player.MediaConfig;
import com.bravano.vvportal.multimedia.player.MediaPlaybackState;

import java.util.List;

public class MediaPlaylist {
    public int width, height;
    public Book source;
    public MediaPlaybackState media;
    public MediaConfig style;
    /**
     * Neither constructor sets this list, so it stays null until a caller assigns it.
     */
    public List<ClassroomData> entries;
    public int position;

    public MediaPlaylist(Book source, MediaPlaybackState media, MediaConfig style, int p, int w, int h) {
        // Passes false and -1 as defaults for the longer constructor's two extra arguments.
        this(source, media, style, p, w, h, false, -1);
    }

    public MediaPlaylist(Book source, MediaPlaybackState media, MediaConfig style, int p, int w, int h,
                         boolean hasStartRecord, int mediaClassId) {
        position = p;
        this.source = source;
        this.media = media;
        this.style = style;
        width = w;
        height = h;
    }
}
