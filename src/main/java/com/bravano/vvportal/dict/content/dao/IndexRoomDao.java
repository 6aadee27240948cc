/*
 * Reads dictionary index data through Room. getMaxOffsetXId returns the highest offsetXId in
 * tIndex. The two entry lookups run the same four-table join over tIndex, tEntry, tHgXmlContent
 * and tOffset, filtered to i.type = 0. One is keyed by offsetXId and the other by refid, and each
 * builds an InterpretData from the first matching row or returns null. Every method acquires a
 * pooled query, runs it without copying the cursor, and closes the cursor and releases the query
 * in a finally block.
 */
package com.bravano.vvportal.dict.content.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.bravano.vvportal.dict.interpret.data.InterpretData;

public final class IndexRoomDao implements IndexDao {
    private final RoomDatabase database;

    public IndexRoomDao(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public int getMaxOffsetXId() {
        // On an empty tIndex, max() still yields one row holding NULL, and that NULL goes to
        // getInt. The 0 fallback applies only when the cursor has no rows at all.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT max(offsetXId) FROM tIndex", 0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public InterpretData getEntryByOffsetXId(int offsetXId) {
        // The comma joins combined with the WHERE clause act as inner joins. A row appears only
        // when the index row has a matching entry, XML content and offset row. The aliases
        // indexXId, entryValue and entryId must match the names passed to getColumnIndexOrThrow
        // below, so renaming one means changing both places.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT i.XId AS indexXId, i.offsetXId, i.entryXId, e.value AS entryValue, i.wordValue, h.xmlContent, o.dataOffset, o.dataSize, o.fileName, e.id AS entryId, i.type" +
                " FROM tIndex AS i, tEntry AS e, tHgXmlContent AS h, tOffset AS o" +
                " WHERE e.XId = i.entryXId AND h.entryId = e.id AND o.XId = i.offsetXId" +
                " AND i.offsetXId = ? AND i.type = 0", 1);
        // Placeholders are numbered from 1, and the int is widened to the long that bindLong
        // takes.
        query.bindLong(1, offsetXId);
        this.database.assertNotSuspendingTransaction();
        InterpretData result = null;
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // Each lookup throws if a column is missing, before any row is read.
            int indexXIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "indexXId");
            int offsetXIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offsetXId");
            int entryXIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "entryXId");
            int entryValueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "entryValue");
            int wordValueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "wordValue");
            int xmlContentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "xmlContent");
            int dataOffsetIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dataOffset");
            int dataSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dataSize");
            int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
            int entryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "entryId");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            // Only the first row is used. If several rows match, for example several content rows
            // for one entry, the rest are ignored. With no match, result stays null.
            if (cursor.moveToFirst()) {
                int indexXId = cursor.getInt(indexXIdIndex);
                int rowOffsetXId = cursor.getInt(offsetXIdIndex);
                int entryXId = cursor.getInt(entryXIdIndex);
                String entryValue = cursor.getString(entryValueIndex);
                String wordValue = cursor.getString(wordValueIndex);
                String xmlContent = cursor.getString(xmlContentIndex);
                int dataOffset = cursor.getInt(dataOffsetIndex);
                int dataSize = cursor.getInt(dataSizeIndex);
                String fileName = cursor.getString(fileNameIndex);
                // entryId is read as a string, unlike the integer XId columns.
                String entryId = cursor.getString(entryIdIndex);
                int type = cursor.getInt(typeIndex);
                // The constructor receives the eleven values in column order, with rowOffsetXId
                // taken from the row rather than from the parameter.
                result = new InterpretData(indexXId, rowOffsetXId, entryXId, entryValue, wordValue, xmlContent,
                        dataOffset, dataSize, fileName, entryId, type);
            }
        } finally {
            cursor.close();
            query.release();
        }
        return result;
    }

    @Override
    public InterpretData getEntryByRefId(String refid) {
        // The SQL matches getEntryByOffsetXId except that it filters on i.refid, so any change to
        // the join or the selected columns should be made in both places.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT i.XId AS indexXId, i.offsetXId, i.entryXId, e.value AS entryValue, i.wordValue, h.xmlContent, o.dataOffset, o.dataSize, o.fileName, e.id AS entryId, i.type" +
                " FROM tIndex AS i, tEntry AS e, tHgXmlContent AS h, tOffset AS o" +
                " WHERE e.XId = i.entryXId AND h.entryId = e.id AND o.XId = i.offsetXId" +
                " AND " +
                " i.refid = ? AND i.type = 0", 1);
        // In SQL, i.refid = NULL is never true, so a null refid always matches no rows and the
        // method returns null.
        if (refid == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, refid);
        }
        this.database.assertNotSuspendingTransaction();
        InterpretData result = null;
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            int indexXIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "indexXId");
            int offsetXIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offsetXId");
            int entryXIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "entryXId");
            int entryValueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "entryValue");
            int wordValueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "wordValue");
            int xmlContentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "xmlContent");
            int dataOffsetIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dataOffset");
            int dataSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dataSize");
            int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
            int entryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "entryId");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            // As in the offset lookup, only the first matching row becomes the result, and no
            // match returns null.
            if (cursor.moveToFirst()) {
                int indexXId = cursor.getInt(indexXIdIndex);
                int offsetXId = cursor.getInt(offsetXIdIndex);
                int entryXId = cursor.getInt(entryXIdIndex);
                String entryValue = cursor.getString(entryValueIndex);
                String wordValue = cursor.getString(wordValueIndex);
                String xmlContent = cursor.getString(xmlContentIndex);
                int dataOffset = cursor.getInt(dataOffsetIndex);
                int dataSize = cursor.getInt(dataSizeIndex);
                String fileName = cursor.getString(fileNameIndex);
                String entryId = cursor.getString(entryIdIndex);
                int type = cursor.getInt(typeIndex);
                result = new InterpretData(indexXId, offsetXId, entryXId, entryValue, wordValue, xmlContent,
                        dataOffset, dataSize, fileName, entryId, type);
            }
        } finally {
            cursor.close();
            query.release();
        }
        return result;
    }
}
