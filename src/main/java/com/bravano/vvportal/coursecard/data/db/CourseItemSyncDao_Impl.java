/*
 * Implements CourseItemSyncDao on Room over the course_item table. Each write runs in its own
 * transaction. The batch insert uses an insertion adapter; the delete and the state update use
 * shared prepared statements that are acquired, bound, executed and released on each call. Both
 * reads go through query, which binds any number of integer arguments in order and maps every
 * returned row to a CourseItem, and find keeps only the first one.
 */
package com.bravano.vvportal.coursecard.data.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.course.dao.CourseItem;

import java.util.ArrayList;
import java.util.List;

public final class CourseItemSyncDao_Impl implements CourseItemSyncDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CourseItem> __insertionAdapterOfCourseItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByCourse;

  private final SharedSQLiteStatement __preparedStmtOfUpdateState;

  public CourseItemSyncDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCourseItem = new EntityInsertionAdapter<CourseItem>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE lets insertAll overwrite rows that clash on a unique key instead of
        // aborting the whole batch.
        return "INSERT OR REPLACE INTO `course_item` (`recordId`,`cardId`,`itemId`,`courseId`,`userId`,`state`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseItem value) {
        stmt.bindLong(1, value.recordId);
        stmt.bindLong(2, value.cardId);
        stmt.bindLong(3, value.itemId);
        stmt.bindLong(4, value.courseId);
        stmt.bindLong(5, value.userId);
        stmt.bindLong(6, value.state);
      }
    };
    // SharedSQLiteStatement compiles its SQL once and reuses it. acquire and release must be
    // paired, or later calls have to compile a new statement.
    this.__preparedStmtOfDeleteByCourse = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM course_item WHERE courseId = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The match is on itemId alone, so every row with that item id changes, across all
        // courses, users and cards.
        final String _query = "UPDATE course_item SET state = ? WHERE itemId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<CourseItem> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items go in under one transaction, so a failure partway through leaves none of them
      // stored.
      __insertionAdapterOfCourseItem.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByCourse(final int courseId, final int userId) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction begins, following the placeholders: courseId
    // first, then userId.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCourse.acquire();
    _stmt.bindLong(1, courseId);
    _stmt.bindLong(2, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction inside finally, so the shared statement goes back to
      // its cache even if the delete throws.
      __preparedStmtOfDeleteByCourse.release(_stmt);
    }
  }

  @Override
  public void updateState(final int itemId, final int state) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateState.acquire();
    // state binds to slot 1 and itemId to slot 2, matching SET state = ? before WHERE itemId = ?;
    // swapping them would store the item id as the state.
    _stmt.bindLong(1, state);
    _stmt.bindLong(2, itemId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateState.release(_stmt);
    }
  }

  @Override
  public CourseItem find(final int courseId, final int userId, final int cardId, final int itemId) {
    // Without a LIMIT the full list of matches is built; find returns its first element, or null
    // when the list is empty.
    final List<CourseItem> _list = query("SELECT * FROM course_item WHERE courseId = ? AND userId = ? AND cardId = ? AND itemId = ?", courseId, userId, cardId, itemId);
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public List<CourseItem> findByCourse(final int courseId, final int userId) {
    return query("SELECT * FROM course_item WHERE courseId = ? AND userId = ?", courseId, userId);
  }

  /**
   * Each vararg is bound to placeholder i + 1, so callers must pass arguments in the order of the
   * ? marks; findByCourse(5, 7) binds courseId = 5 and userId = 7.
   */
  private List<CourseItem> query(String _sql, int... args) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, args.length);
    for (int _i = 0; _i < args.length; _i++) {
      _statement.bindLong(_i + 1, args[_i]);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "cardId");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      // The list is sized to the row count, so an empty result gives an empty list, never null.
      final List<CourseItem> _result = new ArrayList<CourseItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new CourseItem(_cursor.getInt(_cursorIndexOfRecordId), _cursor.getInt(_cursorIndexOfCardId),
            _cursor.getInt(_cursorIndexOfItemId), _cursor.getInt(_cursorIndexOfCourseId),
            _cursor.getInt(_cursorIndexOfUserId), _cursor.getInt(_cursorIndexOfState)));
      }
      return _result;
    } finally {
      // The cursor and the pooled query are both released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
