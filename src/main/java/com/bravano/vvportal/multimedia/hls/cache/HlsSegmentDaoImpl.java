/*
 * Implements HlsSegmentDao against the given RoomDatabase, following the same pattern as the
 * playlist DAO. setSegments inserts a whole list in one transaction through an INSERT OR REPLACE
 * adapter. getSegments maps every row into a new HlsSegment, keeping its id. clear runs a shared
 * DELETE statement inside a transaction.
 */
package com.bravano.vvportal.multimedia.hls.cache;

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

@SuppressWarnings("unchecked")
public final class HlsSegmentDaoImpl implements HlsSegmentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<HlsSegment> __insertionAdapterOfHlsSegment;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public HlsSegmentDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHlsSegment = new EntityInsertionAdapter<HlsSegment>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) makes a rowId of 0 insert a new autoincrement row; a nonzero id replaces
        // the row with that id.
        return "INSERT OR REPLACE INTO `hls_info` (`id`,`duration`,`url`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HlsSegment value) {
        stmt.bindLong(1, value.rowId);
        if (value.duration == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.duration);
        }
        if (value.url == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.url);
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM hls_info WHERE 1 = 1";
        return _query;
      }
    };
  }

  @Override
  public List<HlsSegment> getSegments() {
    final String _sql = "SELECT * FROM hls_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      // The list is sized to the row count; an empty table yields an empty list, never null.
      final List<HlsSegment> _result = new ArrayList<HlsSegment>(_cursor.getCount());
      // With no ORDER BY in the query, the list follows whatever order SQLite returns the rows in.
      while(_cursor.moveToNext()) {
        final HlsSegment _item;
        final String _tmpDuration;
        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item = new HlsSegment(_tmpDuration,_tmpUrl);
        _item.rowId = _cursor.getInt(_cursorIndexOfRowId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void setSegments(List<HlsSegment> segments) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is inserted in turn inside one transaction, so a failure partway rolls back
      // the whole list.
      __insertionAdapterOfHlsSegment.insert(segments);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after endTransaction, whether the delete succeeded or not.
      __preparedStmtOfClear.release(_stmt);
    }
  }
}
