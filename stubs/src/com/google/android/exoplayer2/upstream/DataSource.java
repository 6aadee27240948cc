// Stand-in for ExoPlayer 2.11's DataSource (ExoPlayer is not served here): opens the bytes a URI serves.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {

    /**
     * ExoPlayer's open takes a DataSpec and returns a length; this returns a stream.
     */
    InputStream open(Uri uri) throws IOException;

    interface Factory {

        DataSource createDataSource();
    }
}
