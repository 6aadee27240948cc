/*
 * Implements CourseCardDao on a Room database, binding SQLite statements against the
 * course_card_record table by hand. Inserts go through an insertion adapter inside a transaction.
 * Both lookups share queryOne, which binds two integer arguments, reads at most the first row, and
 * maps its columns by name into a CourseCardRecord.
 */
package com.bravano.vvportal.course.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class CourseCardDao_Impl implements CourseCardDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CourseCardRecord> __insertionAdapterOfCourseCardRecord;

  public CourseCardDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCourseCardRecord = new EntityInsertionAdapter<CourseCardRecord>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row that clashes with a stored one on a unique key replaces it
        // instead of failing.
        return "INSERT OR REPLACE INTO `course_card_record` (`id`,`cardId`,`courseId`,`cardName`,`updateTime`,`baseUrl`,`headerName`,`footerName`,`indexName`,`zipUrlArrStr`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseCardRecord value) {
        // Bind indices 1 to 10 must follow the column order of the INSERT above; swapping two
        // binds stores data in the wrong columns.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.cardId);
        stmt.bindLong(3, value.courseId);
        bindString(stmt, 4, value.cardName);
        stmt.bindLong(5, value.updateTime);
        bindString(stmt, 6, value.baseUrl);
        bindString(stmt, 7, value.headerName);
        bindString(stmt, 8, value.footerName);
        bindString(stmt, 9, value.indexName);
        bindString(stmt, 10, value.zipUrlArrStr);
      }
    };
  }

  /**
   * A missing string is stored as SQL NULL instead of being passed to bindString.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(CourseCardRecord record) {
    // Room rejects this blocking call while a suspending transaction is open. The begin,
    // mark-successful, end sequence commits the insert only if it returns without throwing.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCourseCardRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CourseCardRecord find(int recordId, int cardId) {
    // This query has no LIMIT, but queryOne reads only the first row, so when several rows match,
    // SQLite's row order decides which one is returned.
    return queryOne("SELECT * FROM course_card_record WHERE id = ? AND cardId = ?", recordId, cardId);
  }

  @Override
  public CourseCardRecord findByCard(int cardId, int courseId) {
    return queryOne("SELECT * FROM course_card_record WHERE cardId = ? AND courseId = ? LIMIT 1", cardId, courseId);
  }

  private CourseCardRecord queryOne(String _sql, int arg1, int arg2) {
    // The pooled query has two bind slots, which matches the two placeholders every caller's SQL
    // must contain.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, arg1);
    _statement.bindLong(2, arg2);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final CourseCardRecord _result;
      // When no row matches, the result is null rather than an exception.
      if(_cursor.moveToFirst()) {
        // Columns are found by name, so the order of SELECT * does not matter, but a missing
        // column throws IllegalArgumentException.
        _result = new CourseCardRecord(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
            _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "cardId")),
            _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "courseId")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "cardName")),
            _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "baseUrl")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "headerName")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "footerName")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "indexName")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "zipUrlArrStr")));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled statement are both released even when mapping throws; skipping
      // the release would leak the cursor and keep the statement out of Room's pool.
      _cursor.close();
      _statement.release();
    }
  }
}
