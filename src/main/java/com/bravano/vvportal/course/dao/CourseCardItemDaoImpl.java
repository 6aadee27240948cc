/*
 * Implements the card item DAO on a Room database. An insertion adapter turns each AudioTrack into
 * one row of an INSERT OR REPLACE into course_card_item. Two read methods join course_card_item
 * with a link table, either group membership or collect records, and rebuild AudioTrack objects
 * column by column. Writes run in one transaction per call. Reads acquire a pooled query, bind two
 * ints, walk the cursor, then close it and release the query in a finally block. The insert's
 * column list, the bind indices and the AudioTrack constructor order must all stay aligned with
 * the sixteen columns.
 */
package com.bravano.vvportal.course.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class CourseCardItemDaoImpl implements CourseCardItemDao {
  /**
   * Shared by the adapter and all three methods; every transaction and query goes through it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by insertAll; it runs the INSERT statement and fills
   * each row through bind below.
   */
  private final EntityInsertionAdapter<AudioTrack> __insertionAdapterOfAudioTrack;

  public CourseCardItemDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapter supplies the SQL and a per-row bind; Room's EntityInsertionAdapter
    // executes the statement once for each entity passed to insert.
    this.__insertionAdapterOfAudioTrack = new EntityInsertionAdapter<AudioTrack>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a new row that clashes with an existing row on a primary or unique key
        // replaces that row instead of failing. The column order here fixes the parameter indices
        // 1 to 16 used in bind.
        return "INSERT OR REPLACE INTO `course_card_item` (`libraryId`,`itemId`,`itemName`,`itemIdentify`,`signIdf`,`positionStr`,`zipUrl`,`frontListenStatus`,`frontRecordTime`,`frontListenFile`,`backListenStatus`,`backRecordTime`,`backListenFile`,`front`,`back`,`ossPath`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AudioTrack value) {
        // Indices are 1-based and follow the column list in createQuery. Int fields go through
        // bindLong, and each String field is checked first because a null must be bound with
        // bindNull rather than bindString.
        statement.bindLong(1, value.libraryId);
        statement.bindLong(2, value.itemId);
        if (value.itemName == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.itemName);
        }
        if (value.itemIdentify == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.itemIdentify);
        }
        if (value.signIdf == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.signIdf);
        }
        if (value.positionStr == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.positionStr);
        }
        if (value.zipUrl == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.zipUrl);
        }
        statement.bindLong(8, value.frontListenStatus);
        statement.bindLong(9, value.frontRecordTime);
        if (value.frontListenFile == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.frontListenFile);
        }
        statement.bindLong(11, value.backListenStatus);
        statement.bindLong(12, value.backRecordTime);
        if (value.backListenFile == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, value.backListenFile);
        }
        // front and back are plain ints at 14 and 15; ossPath at 16 is the last placeholder, so
        // the statement takes exactly sixteen values.
        statement.bindLong(14, value.front);
        statement.bindLong(15, value.back);
        if (value.ossPath == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, value.ossPath);
        }
      }
    };
  }

  @Override
  public void insertAll(List<AudioTrack> list) {
    // Room check that rejects this blocking call when it is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // All rows go in one transaction, and setTransactionSuccessful is reached only if every insert
    // succeeded. An exception part way through leaves endTransaction to roll back the whole batch.
    // An empty list runs an empty transaction and changes nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAudioTrack.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is always ended, committing only when it was marked
      // successful.
      __db.endTransaction();
    }
  }

  @Override
  public List<AudioTrack> findByGroupId(int libId, int groupId) {
    // Selects only course_card_item columns (i.*) for items linked to the group through
    // rel_course_item_group. The inner join drops link rows that have no matching item, and an
    // item linked twice to the same group comes back twice. There is no ORDER BY, so row order is
    // whatever SQLite yields.
    final String _sql = "SELECT i.* FROM rel_course_item_group AS g  INNER JOIN course_card_item AS i  ON g.libraryId = i.libraryId AND g.itemId = i.itemId  WHERE g.groupId = ? AND g.libraryId = ?";
    // acquire takes a query object from Room's shared pool, sized for two arguments; it must be
    // handed back with release, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The SQL names groupId first and libraryId second, the reverse of this method's parameter
    // order. For example, findByGroupId(3, 7) runs with groupId = 7 and libraryId = 3.
    _statement.bindLong(_argIndex, groupId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, libId);
    __db.assertNotSuspendingTransaction();
    // false tells Room not to copy the cursor into memory, and null means no cancellation signal;
    // the cursor stays live until it is closed below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop, so the mapping works with any
      // column order in the table. A column absent from the result throws here rather than
      // producing wrong data.
      final int _cursorIndexOfLibraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "libraryId");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
      final int _cursorIndexOfItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "itemName");
      final int _cursorIndexOfItemIdentify = CursorUtil.getColumnIndexOrThrow(_cursor, "itemIdentify");
      final int _cursorIndexOfSignIdf = CursorUtil.getColumnIndexOrThrow(_cursor, "signIdf");
      final int _cursorIndexOfPositionStr = CursorUtil.getColumnIndexOrThrow(_cursor, "positionStr");
      final int _cursorIndexOfZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "zipUrl");
      final int _cursorIndexOfFrontListenStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "frontListenStatus");
      final int _cursorIndexOfFrontRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "frontRecordTime");
      final int _cursorIndexOfFrontListenFile = CursorUtil.getColumnIndexOrThrow(_cursor, "frontListenFile");
      final int _cursorIndexOfBackListenStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "backListenStatus");
      final int _cursorIndexOfBackRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "backRecordTime");
      final int _cursorIndexOfBackListenFile = CursorUtil.getColumnIndexOrThrow(_cursor, "backListenFile");
      final int _cursorIndexOfFront = CursorUtil.getColumnIndexOrThrow(_cursor, "front");
      final int _cursorIndexOfBack = CursorUtil.getColumnIndexOrThrow(_cursor, "back");
      final int _cursorIndexOfOssPath = CursorUtil.getColumnIndexOrThrow(_cursor, "ossPath");
      // Pre-sized to the row count; a query with no matches returns an empty list, never null.
      final List<AudioTrack> _result = new ArrayList<AudioTrack>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpLibraryId;
        _tmpLibraryId = _cursor.getInt(_cursorIndexOfLibraryId);
        final int _tmpItemId;
        _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
        final String _tmpItemName;
        _tmpItemName = _cursor.getString(_cursorIndexOfItemName);
        final String _tmpItemIdentify;
        _tmpItemIdentify = _cursor.getString(_cursorIndexOfItemIdentify);
        final String _tmpSignIdf;
        _tmpSignIdf = _cursor.getString(_cursorIndexOfSignIdf);
        final String _tmpPositionStr;
        _tmpPositionStr = _cursor.getString(_cursorIndexOfPositionStr);
        final String _tmpZipUrl;
        _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        final int _tmpFrontListenStatus;
        _tmpFrontListenStatus = _cursor.getInt(_cursorIndexOfFrontListenStatus);
        final int _tmpFrontRecordTime;
        _tmpFrontRecordTime = _cursor.getInt(_cursorIndexOfFrontRecordTime);
        final String _tmpFrontListenFile;
        _tmpFrontListenFile = _cursor.getString(_cursorIndexOfFrontListenFile);
        final int _tmpBackListenStatus;
        _tmpBackListenStatus = _cursor.getInt(_cursorIndexOfBackListenStatus);
        final int _tmpBackRecordTime;
        _tmpBackRecordTime = _cursor.getInt(_cursorIndexOfBackRecordTime);
        final String _tmpBackListenFile;
        _tmpBackListenFile = _cursor.getString(_cursorIndexOfBackListenFile);
        final int _tmpFront;
        _tmpFront = _cursor.getInt(_cursorIndexOfFront);
        final int _tmpBack;
        _tmpBack = _cursor.getInt(_cursorIndexOfBack);
        final String _tmpOssPath;
        _tmpOssPath = _cursor.getString(_cursorIndexOfOssPath);
        _result.add(new AudioTrack(_tmpLibraryId,_tmpItemId,_tmpItemName,_tmpItemIdentify,_tmpSignIdf,_tmpPositionStr,_tmpZipUrl,_tmpFrontListenStatus,_tmpFrontRecordTime,_tmpFrontListenFile,_tmpBackListenStatus,_tmpBackRecordTime,_tmpBackListenFile,_tmpFront,_tmpBack,_tmpOssPath));
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when a column lookup or row read
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AudioTrack> findCollectedByBook(int bookId, int userId) {
    // Returns the user's collected items for one book, with the largest c.time first. Only collect
    // records that have a matching item row are returned; the join tests the same libraryId and
    // itemId pair as findByGroupId.
    final String _sql = "SELECT i.* FROM course_card_collect AS c  INNER JOIN course_card_item AS i  ON i.itemId = c.itemId AND i.libraryId = c.libraryId  WHERE c.bookId = ? AND c.userId = ? ORDER BY c.time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Here bind order follows parameter order: bookId at 1, userId at 2.
    _statement.bindLong(_argIndex, bookId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Uses the same name-based column lookup and row mapping as findByGroupId; the two methods
      // differ only in their SQL and bound values.
      final int _cursorIndexOfLibraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "libraryId");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
      final int _cursorIndexOfItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "itemName");
      final int _cursorIndexOfItemIdentify = CursorUtil.getColumnIndexOrThrow(_cursor, "itemIdentify");
      final int _cursorIndexOfSignIdf = CursorUtil.getColumnIndexOrThrow(_cursor, "signIdf");
      final int _cursorIndexOfPositionStr = CursorUtil.getColumnIndexOrThrow(_cursor, "positionStr");
      final int _cursorIndexOfZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "zipUrl");
      final int _cursorIndexOfFrontListenStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "frontListenStatus");
      final int _cursorIndexOfFrontRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "frontRecordTime");
      final int _cursorIndexOfFrontListenFile = CursorUtil.getColumnIndexOrThrow(_cursor, "frontListenFile");
      final int _cursorIndexOfBackListenStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "backListenStatus");
      final int _cursorIndexOfBackRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "backRecordTime");
      final int _cursorIndexOfBackListenFile = CursorUtil.getColumnIndexOrThrow(_cursor, "backListenFile");
      final int _cursorIndexOfFront = CursorUtil.getColumnIndexOrThrow(_cursor, "front");
      final int _cursorIndexOfBack = CursorUtil.getColumnIndexOrThrow(_cursor, "back");
      final int _cursorIndexOfOssPath = CursorUtil.getColumnIndexOrThrow(_cursor, "ossPath");
      final List<AudioTrack> _result = new ArrayList<AudioTrack>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpLibraryId;
        _tmpLibraryId = _cursor.getInt(_cursorIndexOfLibraryId);
        final int _tmpItemId;
        _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
        final String _tmpItemName;
        _tmpItemName = _cursor.getString(_cursorIndexOfItemName);
        final String _tmpItemIdentify;
        _tmpItemIdentify = _cursor.getString(_cursorIndexOfItemIdentify);
        final String _tmpSignIdf;
        _tmpSignIdf = _cursor.getString(_cursorIndexOfSignIdf);
        final String _tmpPositionStr;
        _tmpPositionStr = _cursor.getString(_cursorIndexOfPositionStr);
        final String _tmpZipUrl;
        _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        final int _tmpFrontListenStatus;
        _tmpFrontListenStatus = _cursor.getInt(_cursorIndexOfFrontListenStatus);
        final int _tmpFrontRecordTime;
        _tmpFrontRecordTime = _cursor.getInt(_cursorIndexOfFrontRecordTime);
        final String _tmpFrontListenFile;
        _tmpFrontListenFile = _cursor.getString(_cursorIndexOfFrontListenFile);
        final int _tmpBackListenStatus;
        _tmpBackListenStatus = _cursor.getInt(_cursorIndexOfBackListenStatus);
        final int _tmpBackRecordTime;
        _tmpBackRecordTime = _cursor.getInt(_cursorIndexOfBackRecordTime);
        final String _tmpBackListenFile;
        _tmpBackListenFile = _cursor.getString(_cursorIndexOfBackListenFile);
        final int _tmpFront;
        _tmpFront = _cursor.getInt(_cursorIndexOfFront);
        final int _tmpBack;
        _tmpBack = _cursor.getInt(_cursorIndexOfBack);
        final String _tmpOssPath;
        _tmpOssPath = _cursor.getString(_cursorIndexOfOssPath);
        _result.add(new AudioTrack(_tmpLibraryId,_tmpItemId,_tmpItemName,_tmpItemIdentify,_tmpSignIdf,_tmpPositionStr,_tmpZipUrl,_tmpFrontListenStatus,_tmpFrontRecordTime,_tmpFrontListenFile,_tmpBackListenStatus,_tmpBackRecordTime,_tmpBackListenFile,_tmpFront,_tmpBack,_tmpOssPath));
      }
      // An empty list when the user has collected nothing in that book.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
