/*
 * Saves SetToken events in the set_token table and reads them back through Room. The constructor
 * sets up an insertion adapter over seven columns and a shared DELETE statement, both reused on
 * every call. insert and clear run each write in a transaction, and getAll turns each row back
 * into a SetToken and restores its key. The SetToken constructor takes userType after actTime,
 * unlike the column order, so getAll reorders the values when calling it.
 */
package com.bravano.vvportal.statistic.cache;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class SetTokenDaoImpl implements SetTokenDao {

    private final androidx.room.RoomDatabase db;

    private final androidx.room.EntityInsertionAdapter<SetToken> insertionAdapter;

    private final androidx.room.SharedSQLiteStatement deleteStatement;

    public SetTokenDaoImpl(androidx.room.RoomDatabase database) {
        this.db = database;
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<SetToken>(database) {
            @Override
            public String createQuery() {
                // Seven placeholders for seven columns; nullif stores an id of 0 as NULL so the
                // table assigns the key, and OR REPLACE replaces a row that clashes on a unique
                // key.
                return "INSERT OR REPLACE INTO `set_token` (`_id`,`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`ntk`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, SetToken value) {
                // Positions follow the column list: the key at 1, then openAppId, userId,
                // userType, oldVerName, actTime and ntk at 7.
                stmt.bindLong(1, value.id);
                // bindString rejects null, so NULL is bound explicitly; oldVerName is handled the
                // same way.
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
                stmt.bindLong(7, value.ntk);
            }
        };
        this.deleteStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM set_token";
            }
        };
    }

    /**
     * Commits the insert only after the adapter returns; if it throws, endTransaction rolls the
     * write back.
     */
    @Override
    public void insert(SetToken record) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.insertionAdapter.insert(record);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Borrows the shared DELETE before the transaction and gives it back in finally after
     * endTransaction, even when the delete fails.
     */
    @Override
    public void clear() {
        this.db.assertNotSuspendingTransaction();
        androidx.sqlite.db.SupportSQLiteStatement stmt = this.deleteStatement.acquire();
        this.db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.deleteStatement.release(stmt);
        }
    }

    /**
     * Returns every stored SetToken in a new list, empty when the table has no rows, in whatever
     * order SQLite yields.
     */
    @Override
    public List<SetToken> getAll() {
        final String _sql = "SELECT * FROM set_token";
        // 0 arguments; the pooled query must be released, which the finally block does.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.db, _statement, false, null);
        try {
            // Indexes are resolved by name before the loop; a missing column throws here.
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfOpenAppId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
            final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUserType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
            final int _cursorIndexOfOldVerName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
            final int _cursorIndexOfActTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
            final int _cursorIndexOfNtk = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ntk");
            final List<SetToken> _result = new ArrayList<SetToken>(_cursor.getCount());
            while (_cursor.moveToNext()) {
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
                final int _tmpNtk;
                _tmpNtk = _cursor.getInt(_cursorIndexOfNtk);
                final SetToken _item;
                // userType is read as the third column but passed fifth, because the SetToken
                // constructor takes openAppId, userId, oldVerName, actTime, userType, ntk.
                _item = new SetToken(_tmpOpenAppId, _tmpUserId, _tmpOldVerName, _tmpActTime, _tmpUserType, _tmpNtk);
                // The key is set afterwards so a later insert of this object binds its stored _id
                // rather than 0.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even if reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
