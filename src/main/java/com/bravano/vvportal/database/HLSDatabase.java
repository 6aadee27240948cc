/*
 * Declares a Room database of HLS playlist and segment data, stored at a file path the caller
 * chooses.
 */
package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.multimedia.hls.cache.HlsPlaylistDao;
import com.bravano.vvportal.multimedia.hls.cache.HlsSegmentDao;

public abstract class HLSDatabase extends RoomDatabase {

    public static HLSDatabase open(Context context, String path) {
        // Each call builds a new database object, so a caller that wants one instance per path
        // must keep and reuse the one returned.
        return Room.databaseBuilder(context.getApplicationContext(), HLSDatabase.class, path).build();
    }

    public abstract HlsPlaylistDao getPlaylistDao();

    public abstract HlsSegmentDao getSegmentDao();
}
