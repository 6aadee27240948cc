/*
 * Saves and reads the server/local time pair with Room. insert binds a bean through a reusable
 * adapter inside a transaction. get maps the first row of the table back into a bean, or returns
 * null when the table is empty. Both methods assert they are not on the main thread.
 */
package com.bravano.vvportal.dict.main.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.dict.main.data.bean.ServerTimeOffset;

public final class ServerTimeOffsetDaoImpl implements ServerTimeOffsetDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ServerTimeOffset> __insertionAdapterOfServerTimeOffset;

  public ServerTimeOffsetDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServerTimeOffset = new EntityInsertionAdapter<ServerTimeOffset>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an _id of 0 into NULL, so a bean that has never been saved is
        // inserted with a NULL key for the database to fill. A nonzero _id replaces the row that
        // has that key.
        return "INSERT OR REPLACE INTO `ServerTimeOffset` (`_id`,`serverTime`,`localTime`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServerTimeOffset value) {
        // Positions 1 to 3 match the three columns in createQuery.
        stmt.bindLong(1, value.get_id());
        stmt.bindLong(2, value.getServerTime());
        stmt.bindLong(3, value.getLocalTime());
      }
    };
    // Delete-all statement is created but never kept or used
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ServerTimeOffset";
        return _query;
      }
    };
  }

  @Override
  public void insert(ServerTimeOffset serverTimeOffset) {
    // Throws if called on the main thread, so callers must use a worker thread.
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      // If the insert throws, the transaction ends uncommitted and nothing is written.
      __insertionAdapterOfServerTimeOffset.insert(serverTimeOffset);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ServerTimeOffset get() {
    final String _sql = "SELECT * FROM ServerTimeOffset";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOf_id = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfServerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "serverTime");
      final int _cursorIndexOfLocalTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localTime");
      final ServerTimeOffset _result;
      // Only the first row is read, with no ordering, so if several rows exist, which one is
      // returned is up to SQLite. An empty table returns null, so callers must check for it.
      if(_cursor.moveToFirst()) {
        final long _tmpServerTime;
        _tmpServerTime = _cursor.getLong(_cursorIndexOfServerTime);
        final long _tmpLocalTime;
        _tmpLocalTime = _cursor.getLong(_cursorIndexOfLocalTime);
        _result = new ServerTimeOffset(_tmpServerTime,_tmpLocalTime);
        // _id is not a constructor argument, so it is set after the bean is built.
        _result.set_id(_cursor.getInt(_cursorIndexOf_id));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Freed in finally so the cursor and pooled query are released on every path.
      _cursor.close();
      _statement.release();
    }
  }
}
