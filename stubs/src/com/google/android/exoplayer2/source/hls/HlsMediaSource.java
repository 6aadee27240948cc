// Stand-in for ExoPlayer 2.11's HlsMediaSource (ExoPlayer is not served here): fetches the media playlist, its key and
// its segments, and sums the #EXTINF durations. Nothing is decoded.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HlsMediaSource implements MediaSource {

    private final DataSource dataSource;

    private final Uri uri;

    private HlsMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSource = dataSourceFactory.createDataSource();
        this.uri = uri;
    }

    @Override
    public long loadDurationMs() throws IOException {
        String playlist = new String(MediaSource.readAll(dataSource.open(uri)), StandardCharsets.UTF_8);
        if (!playlist.startsWith("#EXTM3U")) {
            throw new IOException("not an HLS playlist: " + uri);
        }
        double seconds = 0;
        for (String line : playlist.split("\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                int comma = line.indexOf(',');
                seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma));
            } else if (line.startsWith("#EXT-X-KEY") && line.contains("URI=\"")) {
                int start = line.indexOf("URI=\"") + 5;
                MediaSource.readAll(dataSource.open(resolve(line.substring(start, line.indexOf('"', start)))));
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                MediaSource.readAll(dataSource.open(resolve(line)));
            }
        }
        return Math.round(seconds * 1000);
    }

    private Uri resolve(String reference) throws IOException {
        return Uri.parse(new URL(new URL(uri.toString()), reference).toString());
    }

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * The flag is ignored here; ExoPlayer uses it to prepare from master playlist attributes
         * without loading chunks, while this stub always fetches every segment.
         */
        public Factory setAllowChunklessPreparation(boolean allowChunklessPreparation) {
            return this;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(dataSourceFactory, uri);
        }
    }
}
