package com.bravano.vvportal.model;

import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;
import com.bravano.vvportal.record.StudyRecord;

/**
 * Ties a playback position and duration to a media source and a StudyRecord under a fixed id.
 * Every field except id can be reassigned after construction.
 */
public class MediaRecord {
    public int position;
    public HlsUrlBuilder mediaFile;
    public StudyRecord record;
    public int duration;
    public final int id;

    public MediaRecord(int position, HlsUrlBuilder mediaFile, StudyRecord record, int duration, int id) {
        this.position = position;
        this.mediaFile = mediaFile;
        this.record = record;
        this.duration = duration;
        this.id = id;
    }
}
