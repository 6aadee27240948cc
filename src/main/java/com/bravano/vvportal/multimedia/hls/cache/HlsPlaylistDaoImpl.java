/*
 * Implements HlsPlaylistDao against the RoomDatabase passed to the constructor. setPlaylist binds
 * each HlsPlaylist field to one placeholder of an INSERT OR REPLACE inside a transaction.
 * getPlaylist reads the first row back by column name into a new HlsPlaylist, without segments, so
 * callers attach those separately. clear reuses one shared DELETE statement inside a transaction.
 * Every method first asserts it is not running inside a suspending transaction, so these are
 * blocking calls.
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

@SuppressWarnings("unchecked")
public final class HlsPlaylistDaoImpl implements HlsPlaylistDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<HlsPlaylist> __insertionAdapterOfHlsPlaylist;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public HlsPlaylistDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHlsPlaylist = new EntityInsertionAdapter<HlsPlaylist>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a rowId of 0 into NULL so SQLite assigns a fresh id. A nonzero id
        // replaces the row with that id: a new playlist with id 0 adds a row, while one read back
        // with id 5 overwrites row 5.
        return "INSERT OR REPLACE INTO `hls_data` (`id`,`keyContent`,`xHead`,`xFoot`,`xVersion`,`xDuration`,`xSequence`,`xKeyStart`,`xKeyURI`,`xKeyIV`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HlsPlaylist value) {
        // Position 1 feeds the nullif above; the other nine positions follow the column order of
        // the query.
        stmt.bindLong(1, value.rowId);
        // Each nullable field binds either NULL or its value; keyContent binds as a blob and the
        // rest as strings.
        if (value.keyContent == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, value.keyContent);
        }
        if (value.header == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.header);
        }
        if (value.footer == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.footer);
        }
        if (value.version == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.version);
        }
        if (value.duration == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.duration);
        }
        if (value.sequence == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.sequence);
        }
        if (value.keyStart == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.keyStart);
        }
        if (value.keyUri == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.keyUri);
        }
        if (value.keyIv == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.keyIv);
        }
      }
    };
    // The DELETE is compiled once and lent out; clear must acquire it and then release it so the
    // statement can be reused.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // WHERE 1 = 1 matches every row, so the whole table is emptied.
        final String _query = "DELETE FROM hls_data WHERE 1 = 1";
        return _query;
      }
    };
  }

  @Override
  public HlsPlaylist getPlaylist() {
    final String _sql = "SELECT * FROM hls_data LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Guards this blocking query against being run from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws if the column is missing, so a schema mismatch fails before any value
      // is read.
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKeyContent = CursorUtil.getColumnIndexOrThrow(_cursor, "keyContent");
      final int _cursorIndexOfHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "xHead");
      final int _cursorIndexOfFooter = CursorUtil.getColumnIndexOrThrow(_cursor, "xFoot");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "xVersion");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "xDuration");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "xSequence");
      final int _cursorIndexOfKeyStart = CursorUtil.getColumnIndexOrThrow(_cursor, "xKeyStart");
      final int _cursorIndexOfKeyUri = CursorUtil.getColumnIndexOrThrow(_cursor, "xKeyURI");
      final int _cursorIndexOfKeyIv = CursorUtil.getColumnIndexOrThrow(_cursor, "xKeyIV");
      final HlsPlaylist _result;
      // An empty table leaves moveToFirst false, and the method returns null.
      if(_cursor.moveToFirst()) {
        final byte[] _tmpKeyContent;
        _tmpKeyContent = _cursor.getBlob(_cursorIndexOfKeyContent);
        final String _tmpHeader;
        _tmpHeader = _cursor.getString(_cursorIndexOfHeader);
        final String _tmpFooter;
        _tmpFooter = _cursor.getString(_cursorIndexOfFooter);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        final String _tmpDuration;
        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        final String _tmpSequence;
        _tmpSequence = _cursor.getString(_cursorIndexOfSequence);
        final String _tmpKeyStart;
        _tmpKeyStart = _cursor.getString(_cursorIndexOfKeyStart);
        final String _tmpKeyUri;
        _tmpKeyUri = _cursor.getString(_cursorIndexOfKeyUri);
        final String _tmpKeyIv;
        _tmpKeyIv = _cursor.getString(_cursorIndexOfKeyIv);
        _result = new HlsPlaylist(_tmpKeyContent,_tmpHeader,_tmpFooter,_tmpVersion,_tmpDuration,_tmpSequence,_tmpKeyStart,_tmpKeyUri,_tmpKeyIv);
        // rowId is set after construction because the constructor does not take it. Keeping it
        // lets a later setPlaylist replace this same row instead of adding another.
        _result.rowId = _cursor.getInt(_cursorIndexOfRowId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void setPlaylist(HlsPlaylist playlist) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfHlsPlaylist.insert(playlist);
      // Only reached when the insert did not throw, so endTransaction commits on success and rolls
      // back otherwise.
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
      // Released after the transaction ends, returning the statement for the next clear.
      __preparedStmtOfClear.release(_stmt);
    }
  }
}
