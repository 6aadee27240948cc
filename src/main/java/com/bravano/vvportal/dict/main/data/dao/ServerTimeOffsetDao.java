/*
 * Declares Room access to the server time offset table: insert replaces a row on key conflict, and
 * get reads a single row.
 */
package com.bravano.vvportal.dict.main.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.bravano.vvportal.dict.main.data.bean.ServerTimeOffset;

@Dao
public interface ServerTimeOffsetDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ServerTimeOffset serverTimeOffset);

    @Query("SELECT * FROM ServerTimeOffset")
    ServerTimeOffset get();
}
