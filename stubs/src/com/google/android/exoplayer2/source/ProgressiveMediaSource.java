// Stand-in for ExoPlayer 2.11's ProgressiveMediaSource (ExoPlayer is not served here): a single media file, which lasts
// one millisecond per byte it serves.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ProgressiveMediaSource implements MediaSource {

    private final DataSource.Factory dataSourceFactory;

    private final Uri uri;

    private ProgressiveMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public long loadDurationMs() throws IOException {
        return MediaSource.readAll(dataSourceFactory.createDataSource().open(uri)).length;
    }

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(dataSourceFactory, uri);
        }
    }
}
