package com.bravano.vvportal.course.dao;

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

/**
 * Reads and writes course_item_group rows selected by book and group. Each write runs in its own
 * transaction.
 */
public final class CourseItemGroupDao_Impl implements CourseItemGroupDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CourseItemGroup> __insertionAdapterOfCourseItemGroup;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByBookAndGroup;

  public CourseItemGroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCourseItemGroup = new EntityInsertionAdapter<CourseItemGroup>(__db) {
      @Override
      public String createQuery() {
        // Every column is bound exactly as given, with no NULL substitution, so a 0 is stored as
        // 0.
        return "INSERT OR REPLACE INTO `course_item_group` (`bookId`,`groupId`,`recordId`,`cardId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseItemGroup value) {
        stmt.bindLong(1, value.bookId);
        stmt.bindLong(2, value.groupId);
        stmt.bindLong(3, value.recordId);
        stmt.bindLong(4, value.cardId);
      }
    };
    this.__preparedStmtOfDeleteByBookAndGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM course_item_group WHERE bookId = ? AND groupId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertItems(final CourseItemGroup... items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items commit together. A failure on any item rolls back the ones before it.
      __insertionAdapterOfCourseItemGroup.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByBookAndGroup(final int bookId, final int groupId) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally, so the pooled statement is reused
    // on later calls.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByBookAndGroup.acquire();
    _stmt.bindLong(1, bookId);
    _stmt.bindLong(2, groupId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByBookAndGroup.release(_stmt);
    }
  }

  @Override
  public List<CourseItemGroup> queryByGroup(final int bookId, final int groupId) {
    final String _sql = "SELECT * FROM course_item_group WHERE bookId = ? AND groupId = ?";
    // The 2 is the number of bind arguments and must equal the placeholders in _sql.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, bookId);
    _statement.bindLong(2, groupId);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory, so it must be closed below. null means the
    // query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the SELECT * column order does not matter. A missing
      // column throws.
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "cardId");
      final List<CourseItemGroup> _result = new ArrayList<CourseItemGroup>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new CourseItemGroup(_cursor.getInt(_cursorIndexOfBookId), _cursor.getInt(_cursorIndexOfGroupId),
            _cursor.getInt(_cursorIndexOfRecordId), _cursor.getInt(_cursorIndexOfCardId)));
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
