/*
 * Room DAO for hls_info: read all segment rows, insert or replace a list of segments, and delete
 * every row.
 */
package com.bravano.vvportal.multimedia.hls.cache;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface HlsSegmentDao {

    @Query("SELECT * FROM hls_info")
    List<HlsSegment> getSegments();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void setSegments(List<HlsSegment> segments);

    @Query("DELETE FROM hls_info WHERE 1 = 1")
    void clear();
}
