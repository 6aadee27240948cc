/*
 * Stores and reads exam_collect rows through Room. insert writes one record with INSERT OR REPLACE
 * in its own transaction, and findByBookAndUser maps at most one matching row back to an
 * ExamCollect.
 */
package com.bravano.vvportal.course.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ExamCollectDaoImpl implements ExamCollectDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ExamCollect> __insertionAdapterOfExamCollect;

  public ExamCollectDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExamCollect = new EntityInsertionAdapter<ExamCollect>(__db) {
      @Override
      public String createQuery() {
        // These seven columns set bind indices 1 to 7; a clash on a primary or unique key replaces
        // the old row, so saving the same record again overwrites it.
        return "INSERT OR REPLACE INTO `exam_collect` (`bookId`,`userId`,`card`,`test`,`wrongTest`,`testUrl`,`errUrl`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ExamCollect value) {
        // The five int fields bind first; only the two URL strings can be null, and they go
        // through bindNull.
        statement.bindLong(1, value.bookId);
        statement.bindLong(2, value.userId);
        statement.bindLong(3, value.card);
        statement.bindLong(4, value.test);
        statement.bindLong(5, value.wrongTest);
        if (value.testUrl == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.testUrl);
        }
        if (value.errUrl == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.errUrl);
        }
      }
    };
  }

  @Override
  public void insert(ExamCollect collect) {
    __db.assertNotSuspendingTransaction();
    // A single-row transaction; the row is committed only if insert returns normally.
    __db.beginTransaction();
    try {
      __insertionAdapterOfExamCollect.insert(collect);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ExamCollect findByBookAndUser(int book_id, int user_id) {
    // bookId binds at 1 and userId at 2, in parameter order.
    final String _sql = "SELECT * FROM exam_collect WHERE bookId= ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, book_id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, user_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Lookups are done by name once; a column absent from the result throws before any row is
      // read.
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfCard = CursorUtil.getColumnIndexOrThrow(_cursor, "card");
      final int _cursorIndexOfTest = CursorUtil.getColumnIndexOrThrow(_cursor, "test");
      final int _cursorIndexOfWrongTest = CursorUtil.getColumnIndexOrThrow(_cursor, "wrongTest");
      final int _cursorIndexOfTestUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "testUrl");
      final int _cursorIndexOfErrUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "errUrl");
      final ExamCollect _result;
      // Only the first row is read. With no ORDER BY, which row is first is not fixed when several
      // match. No rows gives null, so callers must check for null.
      if(_cursor.moveToFirst()) {
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final int _tmpCard;
        _tmpCard = _cursor.getInt(_cursorIndexOfCard);
        final int _tmpTest;
        _tmpTest = _cursor.getInt(_cursorIndexOfTest);
        final int _tmpWrongTest;
        _tmpWrongTest = _cursor.getInt(_cursorIndexOfWrongTest);
        final String _tmpTestUrl;
        _tmpTestUrl = _cursor.getString(_cursorIndexOfTestUrl);
        final String _tmpErrUrl;
        _tmpErrUrl = _cursor.getString(_cursorIndexOfErrUrl);
        _result = new ExamCollect(_tmpBookId,_tmpUserId,_tmpCard,_tmpTest,_tmpWrongTest,_tmpTestUrl,_tmpErrUrl);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and pooled query are freed on both the null and non-null paths.
      _cursor.close();
      _statement.release();
    }
  }
}
