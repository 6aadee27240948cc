/*
 * Room entity for one hls_info row: a segment's duration line text and source URL, which
 * HlsPlaylist.buildPlaylist turns into a local path.
 */
package com.bravano.vvportal.multimedia.hls.cache;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "hls_info")
public class HlsSegment {

    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id")
    int rowId;

    public String duration;

    public String url;

    public HlsSegment() {
    }

    public HlsSegment(String duration, String url) {
        this.duration = duration;
        this.url = url;
    }
}
