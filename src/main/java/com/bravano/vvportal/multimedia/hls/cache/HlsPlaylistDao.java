/*
 * Room DAO for hls_data: read one playlist row, insert or replace a playlist, and delete every
 * row.
 */
package com.bravano.vvportal.multimedia.hls.cache;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface HlsPlaylistDao {

    @Query("SELECT * FROM hls_data LIMIT 1")
    HlsPlaylist getPlaylist();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void setPlaylist(HlsPlaylist playlist);

    @Query("DELETE FROM hls_data WHERE 1 = 1")
    void clear();
}
