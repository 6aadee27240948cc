/*
 * Counts the rows of type 0 in the tIndex table of the Room database it was given.
 */
package com.bravano.vvportal.dict.content.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

public final class DictFlowRoomDao implements DictFlowDao {
    private final RoomDatabase database;

    public DictFlowRoomDao(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public int getWordCount() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT count(*) FROM tIndex WHERE type = 0", 0);
        // Room disallows this blocking query inside a suspending transaction, and this check
        // throws early in that case.
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // An empty cursor yields 0. The finally block closes the cursor and releases the
            // pooled query even when reading throws.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
