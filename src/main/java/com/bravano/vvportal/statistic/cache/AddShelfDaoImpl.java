/*
 * Keeps add_shelf statistic rows for AddShelfRecord objects in a Room database. insert writes one
 * record with INSERT OR REPLACE, clear deletes every row, and getAll reads every row back into new
 * record objects. The constructor builds one insertion adapter and one shared delete statement
 * from the database handle, and the methods reuse them on each call. Writes run inside a
 * transaction that commits only if the statement finishes. getAll maps columns by name and closes
 * its cursor and query in a finally block, so neither is left open when reading throws.
 */
package com.bravano.vvportal.statistic.cache;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class AddShelfDaoImpl implements AddShelfDao {
    /**
     * Database handle shared by the adapter, the delete statement and every query below;
     * transactions begin and end on it.
     */
    private final RoomDatabase __db;

    /**
     * Compiles the insert once and binds each AddShelfRecord into it; insert relies on it for the
     * actual write.
     */
    private final EntityInsertionAdapter<AddShelfRecord> __insertionAdapterOfAddShelfRecord;

    /**
     * One reusable DELETE statement; clear acquires it and must release it afterwards so the next
     * call can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfClear;

    public AddShelfDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAddShelfRecord = new EntityInsertionAdapter<AddShelfRecord>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so a record that has no id yet is
                // written with a NULL key rather than 0. OR REPLACE makes a row that clashes with
                // a unique key of an existing row replace that row instead of failing.
                return "INSERT OR REPLACE INTO `add_shelf` (`_id`,`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`bookType`,`tct`,`targetCompanyId`,`targetType`,`targetId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AddShelfRecord value) {
                // Placeholder numbers are 1-based and must follow the column list in createQuery:
                // 1 is the id, and 2 to 11 run from openAppId to targetId. Adding a column means
                // changing both the query and these indices.
                stmt.bindLong(1, value.id);
                // Only the two String fields may be null; each null check binds SQL NULL so
                // bindString never receives null.
                if (value.openAppId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.openAppId);
                }
                stmt.bindLong(3, value.userId);
                stmt.bindLong(4, value.userType);
                if (value.oldVerName == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.oldVerName);
                }
                stmt.bindLong(6, value.actTime);
                stmt.bindLong(7, value.bookType);
                stmt.bindLong(8, value.tct);
                stmt.bindLong(9, value.targetCompanyId);
                stmt.bindLong(10, value.targetType);
                stmt.bindLong(11, value.targetId);
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM add_shelf";
                return _query;
            }
        };
    }

    @Override
    public void clear() {
        // Room's check that this blocking call is not made inside a suspending transaction; it
        // throws before anything is acquired.
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction starts so the finally block can hand it back through
        // release even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            // Marks the transaction for commit; if executeUpdateDelete throws, this line is
            // skipped and endTransaction rolls the delete back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClear.release(_stmt);
        }
    }

    @Override
    public void insert(AddShelfRecord record) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the adapter's query with the values from bind. An id of 0 inserts a new row,
            // and a nonzero id that matches an existing row replaces that row.
            __insertionAdapterOfAddShelfRecord.insert(record);
            // Commit only when the insert returned without throwing.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<AddShelfRecord> getAll() {
        final String _sql = "SELECT * FROM add_shelf";
        // Takes a pooled query object with zero arguments because the SQL has no placeholders; it
        // must be released once the cursor is done.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are found by name once, before the loop. A missing column throws
            // here rather than yielding wrong values, so renaming a column means changing the
            // string here too.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
            final int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
            final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
            final int _cursorIndexOfBookType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookType");
            final int _cursorIndexOfTct = CursorUtil.getColumnIndexOrThrow(_cursor, "tct");
            final int _cursorIndexOfTargetCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
            final int _cursorIndexOfTargetType = CursorUtil.getColumnIndexOrThrow(_cursor, "targetType");
            final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
            // Sized to the row count; an empty table gives an empty list, not null.
            final List<AddShelfRecord> _result = new ArrayList<AddShelfRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AddShelfRecord _item;
                final String _tmpOpenAppId;
                // getString gives null for a NULL column, so openAppId and oldVerName can come
                // back null just as they may have been stored.
                _tmpOpenAppId = _cursor.getString(_cursorIndexOfOpenAppId);
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                final int _tmpUserType;
                _tmpUserType = _cursor.getInt(_cursorIndexOfUserType);
                final String _tmpOldVerName;
                _tmpOldVerName = _cursor.getString(_cursorIndexOfOldVerName);
                final long _tmpActTime;
                _tmpActTime = _cursor.getLong(_cursorIndexOfActTime);
                final int _tmpBookType;
                _tmpBookType = _cursor.getInt(_cursorIndexOfBookType);
                final int _tmpTct;
                _tmpTct = _cursor.getInt(_cursorIndexOfTct);
                final int _tmpTargetCompanyId;
                _tmpTargetCompanyId = _cursor.getInt(_cursorIndexOfTargetCompanyId);
                final int _tmpTargetType;
                _tmpTargetType = _cursor.getInt(_cursorIndexOfTargetType);
                final int _tmpTargetId;
                _tmpTargetId = _cursor.getInt(_cursorIndexOfTargetId);
                // The argument order differs from the column order: the three target values come
                // before bookType and tct. Because all of these are ints, a swap here would mix
                // fields without any error.
                _item = new AddShelfRecord(_tmpOpenAppId,_tmpUserId,_tmpUserType,_tmpOldVerName,_tmpActTime,_tmpTargetCompanyId,_tmpTargetType,_tmpTargetId,_tmpBookType,_tmpTct);
                // The id is not a constructor argument, so it is set after construction; inserting
                // this object again with the same id replaces its row.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even when reading throws: the cursor is closed first, then the query object
            // goes back to its pool.
            _cursor.close();
            _statement.release();
        }
    }
}
