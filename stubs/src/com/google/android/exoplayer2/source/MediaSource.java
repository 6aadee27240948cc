// Stand-in for ExoPlayer 2.11's MediaSource (ExoPlayer is not served here): reads its media and tells its duration.
package com.google.android.exoplayer2.source;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public interface MediaSource {

    long loadDurationMs() throws IOException;

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
