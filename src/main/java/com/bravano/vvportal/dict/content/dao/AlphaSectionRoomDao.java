/*
 * Reads every row of tAlphaSectionIndex through Room and maps each row to an AlphaBean. The column
 * indexes are looked up once, and then each row's values are copied into a new bean. The query and
 * the cursor are freed in a finally block, so an exception does not leak them.
 */
package com.bravano.vvportal.dict.content.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.bravano.vvportal.dict.content.bean.AlphaBean;

import java.util.ArrayList;
import java.util.List;

public final class AlphaSectionRoomDao implements AlphaSectionDao {
    private final RoomDatabase database;

    public AlphaSectionRoomDao(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public List<AlphaBean> getAlphaSections() {
        // The query has no placeholders, so the bind count is 0. The acquired query is pooled,
        // which is why it is released in the finally block.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM tAlphaSectionIndex", 0);
        this.database.assertNotSuspendingTransaction();
        // Passing false means the cursor is not copied into memory, and null means no cancellation
        // signal is used.
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        List<AlphaBean> list;
        try {
            // A missing column throws here, before any row is read, and the finally block still
            // frees the resources.
            int xIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "XId");
            int alphaIndex = CursorUtil.getColumnIndexOrThrow(cursor, "alpha");
            int indexOffsetIndex = CursorUtil.getColumnIndexOrThrow(cursor, "indexOffset");
            int indexSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "indexSize");
            int exampleOffsetIndex = CursorUtil.getColumnIndexOrThrow(cursor, "exampleOffset");
            int exampleSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "exampleSize");
            int phraseOffsetIndex = CursorUtil.getColumnIndexOrThrow(cursor, "phraseOffset");
            int phraseSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "phraseSize");
            // The list is sized to the row count, so an empty table returns an empty list, never
            // null.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String alpha = cursor.getString(alphaIndex);
                int indexOffset = cursor.getInt(indexOffsetIndex);
                int indexSize = cursor.getInt(indexSizeIndex);
                int exampleOffset = cursor.getInt(exampleOffsetIndex);
                int exampleSize = cursor.getInt(exampleSizeIndex);
                int phraseOffset = cursor.getInt(phraseOffsetIndex);
                int phraseSize = cursor.getInt(phraseSizeIndex);
                AlphaBean bean = new AlphaBean(alpha, indexOffset, indexSize, exampleOffset, exampleSize,
                        phraseOffset, phraseSize);
                // XId is not a constructor argument, so it is set on the bean after construction.
                bean.setXId(cursor.getInt(xIdIndex));
                list.add(bean);
            }
        } finally {
            // If any step throws, the exception propagates after cleanup and no list is returned.
            cursor.close();
            query.release();
        }
        return list;
    }
}
