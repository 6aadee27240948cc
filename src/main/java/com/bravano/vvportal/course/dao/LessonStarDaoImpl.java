/*
 * Persists lesson_star rows through Room. The two insertAll overloads, one for a list and one for
 * varargs, share one insertion adapter, and each wraps its batch in a transaction.
 * findByBookAndUser returns every row for a given book and user.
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

public final class LessonStarDaoImpl implements LessonStarDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LessonStar> __insertionAdapterOfLessonStar;

  public LessonStarDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLessonStar = new EntityInsertionAdapter<LessonStar>(__db) {
      @Override
      public String createQuery() {
        // All six columns are ints. With OR REPLACE, a row clashing on a primary or unique key is
        // overwritten, so inserting the same star again replaces the stored row.
        return "INSERT OR REPLACE INTO `lesson_star` (`bookId`,`userId`,`examId`,`libId`,`lessonId`,`starCount`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LessonStar value) {
        statement.bindLong(1, value.bookId);
        statement.bindLong(2, value.userId);
        statement.bindLong(3, value.examId);
        statement.bindLong(4, value.libId);
        statement.bindLong(5, value.lessonId);
        statement.bindLong(6, value.starCount);
      }
    };
  }

  @Override
  public void insertAll(List<LessonStar> stars) {
    // The whole list commits together or, on any exception, rolls back together.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLessonStar.insert(stars);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(LessonStar... stars) {
    // Varargs form: a call with no arguments runs an empty transaction and writes nothing. A call
    // with several stars commits them as one unit, like the list form.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLessonStar.insert(stars);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LessonStar> findByBookAndUser(int book_id, int user_id) {
    // There is no ORDER BY, so rows come back in SQLite's order; callers that need lesson order
    // must sort.
    final String _sql = "SELECT * FROM lesson_star WHERE bookId = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Bind order matches parameter order: book_id at 1, user_id at 2.
    _statement.bindLong(_argIndex, book_id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, user_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfExamId = CursorUtil.getColumnIndexOrThrow(_cursor, "examId");
      final int _cursorIndexOfLibId = CursorUtil.getColumnIndexOrThrow(_cursor, "libId");
      final int _cursorIndexOfLessonId = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonId");
      final int _cursorIndexOfStarCount = CursorUtil.getColumnIndexOrThrow(_cursor, "starCount");
      // An empty list, never null, when the user has no stars for that book.
      final List<LessonStar> _result = new ArrayList<LessonStar>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final int _tmpExamId;
        _tmpExamId = _cursor.getInt(_cursorIndexOfExamId);
        final int _tmpLibId;
        _tmpLibId = _cursor.getInt(_cursorIndexOfLibId);
        final int _tmpLessonId;
        _tmpLessonId = _cursor.getInt(_cursorIndexOfLessonId);
        final int _tmpStarCount;
        _tmpStarCount = _cursor.getInt(_cursorIndexOfStarCount);
        // Constructor arguments follow the table's column order.
        _result.add(new LessonStar(_tmpBookId,_tmpUserId,_tmpExamId,_tmpLibId,_tmpLessonId,_tmpStarCount));
      }
      return _result;
    } finally {
      // Closes the cursor and returns the query to the pool on every exit.
      _cursor.close();
      _statement.release();
    }
  }
}
