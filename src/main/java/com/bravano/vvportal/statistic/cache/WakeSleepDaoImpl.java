/*
 * Keeps wake_sleep statistic rows for WakeSleepRecord objects in a Room database:
 * replace-on-conflict insert of one record, delete-all, and read-all. One insertion adapter and
 * one shared DELETE statement are built once in the constructor and reused. Writes commit only
 * when the statement finishes inside their transaction. getAll reads seven columns per row and
 * frees the cursor and pooled query in a finally block.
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

public final class WakeSleepDaoImpl implements WakeSleepDao {
    /**
     * Handle the transactions and the cursor query run on.
     */
    private final RoomDatabase __db;

    /**
     * Compiled seven-column insert; bind maps one WakeSleepRecord onto it.
     */
    private final EntityInsertionAdapter<WakeSleepRecord> __insertionAdapterOfWakeSleepRecord;

    /**
     * Shared delete-all statement that clear acquires and releases.
     */
    private final SharedSQLiteStatement __preparedStmtOfClear;

    public WakeSleepDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfWakeSleepRecord = new EntityInsertionAdapter<WakeSleepRecord>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) writes an id of 0 as NULL so the record becomes a new row; a
                // matching existing key is replaced because of OR REPLACE.
                return "INSERT OR REPLACE INTO `wake_sleep` (`_id`,`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`openOrClose`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WakeSleepRecord value) {
                // Index 1 is the id, 2 to 6 the shared values, 7 is openOrClose, in the column
                // order given in createQuery.
                stmt.bindLong(1, value.id);
                // The two String fields are null-checked and bound as SQL NULL when null.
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
                stmt.bindLong(7, value.openOrClose);
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM wake_sleep";
                return _query;
            }
        };
    }

    @Override
    public void clear() {
        // Throws if called inside a suspending Room transaction.
        __db.assertNotSuspendingTransaction();
        // Taken before the transaction so release in finally always has it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            // Skipped if the delete throws, which makes endTransaction roll back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClear.release(_stmt);
        }
    }

    @Override
    public void insert(WakeSleepRecord record) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Writes the record with the adapter's replace-on-conflict query.
            __insertionAdapterOfWakeSleepRecord.insert(record);
            // Commit only after the insert returned normally.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<WakeSleepRecord> getAll() {
        final String _sql = "SELECT * FROM wake_sleep";
        // Zero arguments because the SQL has no placeholders; released in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
            final int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
            final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
            // Found by name before the loop; a missing column throws here.
            final int _cursorIndexOfOpenOrClose = CursorUtil.getColumnIndexOrThrow(_cursor, "openOrClose");
            // Presized from the row count; an empty table gives an empty list.
            final List<WakeSleepRecord> _result = new ArrayList<WakeSleepRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final WakeSleepRecord _item;
                final String _tmpOpenAppId;
                _tmpOpenAppId = _cursor.getString(_cursorIndexOfOpenAppId);
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                final int _tmpUserType;
                _tmpUserType = _cursor.getInt(_cursorIndexOfUserType);
                final String _tmpOldVerName;
                _tmpOldVerName = _cursor.getString(_cursorIndexOfOldVerName);
                final long _tmpActTime;
                _tmpActTime = _cursor.getLong(_cursorIndexOfActTime);
                final int _tmpOpenOrClose;
                _tmpOpenOrClose = _cursor.getInt(_cursorIndexOfOpenOrClose);
                // Arguments follow the column order after the shared values.
                _item = new WakeSleepRecord(_tmpOpenAppId,_tmpUserId,_tmpUserType,_tmpOldVerName,_tmpActTime,_tmpOpenOrClose);
                // The constructor has no id parameter, so the key is set on the object afterwards.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even when reading throws, closing the cursor and then returning the query
            // object to its pool.
            _cursor.close();
            _statement.release();
        }
    }
}
