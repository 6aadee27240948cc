/*
 * Room entity for the hls_data table, holding one cached HLS playlist's text pieces and key data.
 * Its segment list is marked @Ignore, so it is not stored in this table and must be attached with
 * setSegments before buildPlaylist; iterating a null list throws NullPointerException.
 * buildPlaylist rebuilds the playlist text from the stored pieces. It points the key URI and every
 * segment URL at a local HTTP server on 127.0.0.1.
 */
package com.bravano.vvportal.multimedia.hls.cache;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

@Entity(tableName = "hls_data")
public class HlsPlaylist {

    /**
     * Stays 0 until the row is saved; the insert turns 0 into NULL so SQLite assigns the id.
     */
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id")
    int rowId;

    public byte[] keyContent;

    @ColumnInfo(name = "xHead")
    public String header;

    @ColumnInfo(name = "xFoot")
    public String footer;

    @ColumnInfo(name = "xVersion")
    public String version;

    @ColumnInfo(name = "xDuration")
    public String duration;

    @ColumnInfo(name = "xSequence")
    public String sequence;

    @ColumnInfo(name = "xKeyStart")
    public String keyStart;

    @ColumnInfo(name = "xKeyURI")
    public String keyUri;

    @ColumnInfo(name = "xKeyIV")
    public String keyIv;

    @Ignore
    private List<HlsSegment> segments;

    public HlsPlaylist() {
    }

    public HlsPlaylist(byte[] keyContent, String header, String footer, String version, String duration, String sequence, String keyStart, String keyUri, String keyIv) {
        this.keyContent = keyContent;
        this.header = header;
        this.footer = footer;
        this.version = version;
        this.duration = duration;
        this.sequence = sequence;
        this.keyStart = keyStart;
        this.keyUri = keyUri;
        this.keyIv = keyIv;
    }

    /**
     * Lines are joined with "\n". The key line is keyStart, then ,URI="<key uri>", then keyIv,
     * with the URI rebuilt by HlsUrlBuilder from the same ids, token and port used for the
     * segments.
     */
    public String buildPlaylist(int resId, int groupId, String token, int itemId, int port, File parent) throws UnsupportedEncodingException {
        String kUri = HlsUrlBuilder.buildKeyUri(resId, groupId, token, itemId, port);
        StringBuilder sb = new StringBuilder();
        sb.append(header).append("\n").append(version).append("\n").append(duration).append("\n")
                .append(sequence).append("\n")
                .append(keyStart).append(",").append("URI=\"").append(kUri).append("\",").append(keyIv).append("\n");

        String segmentUrl;

        for (HlsSegment segment : segments) {
            try {
                // Keeps only the file name of the source URL under parent. For example, a URL
                // ending "/a/seg3.ts" with parent "/data/cache" gives "/data/cache/seg3.ts". A URL
                // with no "/" makes substring(-1) throw.
                String segmentPath = parent.getAbsolutePath() + segment.url.substring(segment.url.lastIndexOf("/"));

                segmentUrl = HlsUrlBuilder.buildSegmentUrl(resId, groupId, token, itemId, segmentPath);
                segmentUrl = "http://127.0.0.1:" + port + "/vsts/" + segmentUrl;

                sb.append(segment.duration).append("\n")
                        .append(segmentUrl).append("\n");
            } catch (Exception e) {
                // A failing segment is skipped whole, so neither its duration line nor its URL is
                // written.
                e.printStackTrace();
            }
        }
        sb.append(footer).append("\n");

        return sb.toString();
    }

    public List<HlsSegment> getSegments() {
        return segments;
    }

    public void setSegments(List<HlsSegment> segments) {
        this.segments = segments;
    }
}
