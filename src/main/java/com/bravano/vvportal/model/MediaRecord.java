package com.bravano.vvportal.model;

import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;
import com.bravano.vvportal.record.StudyRecord;

public class MediaRecord {
    public int position;
    public HlsUrlBuilder mediaFile;
    public StudyRecord record;
    public int duration;
    public final int id;

    public MediaRecord(int p, HlsUrlBuilder n, StudyRecord l, int t, int v) {
        position = p;
        mediaFile = n;
        record = l;
        duration = t;
        id = v;
    }
}
