/*
 * Checks that an HLS cache database opened at an explicit file path keeps a playlist and its
 * segments after being closed and reopened. The write happens on the database thread: open the
 * file, clear both tables, store one playlist and two segments, then close. The test then confirms
 * the file exists, reopens it, reads both DAOs through `DbThread.call` and compares the key bytes,
 * header strings and segment order.
 */
package com.bravano.vvportal.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.DbThread;
import com.bravano.vvportal.multimedia.hls.cache.HlsPlaylist;
import com.bravano.vvportal.multimedia.hls.cache.HlsSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HLSDatabaseTest {

    @Test
    public void storesPlaylistAndSegmentsInThePerVideoFile() throws Exception {
        File folder = new File(BaseApplication.appContext.getFilesDir(), "book/3/video.shd");
        // The folder has to exist before a database file can be created inside it.
        folder.mkdirs();
        String path = new File(folder, "video.shd.shd").getAbsolutePath();
        byte[] key = {1, 2, 3, 4};

        DbThread.run(() -> {
            HLSDatabase db = HLSDatabase.open(BaseApplication.appContext, path);
            // Clearing both tables makes the later counts independent of anything already stored
            // at this path.
            db.getPlaylistDao().clear();
            db.getSegmentDao().clear();
            db.getPlaylistDao().setPlaylist(new HlsPlaylist(key, "#EXTM3U", "#EXT-X-ENDLIST", "#EXT-X-VERSION:3",
                    "#EXT-X-TARGETDURATION:10", "#EXT-X-MEDIA-SEQUENCE:0", "#EXT-X-KEY:METHOD=AES-128", "key", "IV=0x1"));
            db.getSegmentDao().setSegments(Arrays.asList(new HlsSegment("#EXTINF:10.0,", "http://cdn/a/0.ts"),
                    new HlsSegment("#EXTINF:4.5,", "http://cdn/a/1.ts")));
            // Closing before reopening forces the read below to come from the file rather than
            // from the open instance.
            db.close();
        });

        assertTrue(new File(path).exists());
        HLSDatabase reopened = HLSDatabase.open(BaseApplication.appContext, path);
        HlsPlaylist playlist = DbThread.call(() -> reopened.getPlaylistDao().getPlaylist());
        List<HlsSegment> segments = DbThread.call(() -> reopened.getSegmentDao().getSegments());
        reopened.close();
        // The raw key bytes round-trip unchanged.
        assertArrayEquals(key, playlist.keyContent);
        assertEquals("#EXT-X-VERSION:3", playlist.version);
        assertEquals("IV=0x1", playlist.keyIv);
        assertEquals(2, segments.size());
        assertEquals("http://cdn/a/1.ts", segments.get(1).url);
        // Segments come back in insertion order: index 1 is the second segment, with its duration
        // tag kept as stored.
        assertEquals("#EXTINF:4.5,", segments.get(1).duration);
    }
}
