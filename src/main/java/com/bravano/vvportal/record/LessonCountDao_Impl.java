/*
 * Implements LessonCountDao by writing a member's lesson count for a course through one reusable
 * INSERT OR REPLACE statement inside a Room transaction.
 */
package com.bravano.vvportal.record;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class LessonCountDao_Impl implements LessonCountDao {
  private final RoomDatabase __db;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLessonCount;

  public LessonCountDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfUpdateLessonCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The primary key of lesson_count is (memberId, courseId), so a second call for the same
        // pair replaces the earlier row instead of adding one.
        final String _query = "INSERT OR REPLACE INTO lesson_count (lessonCount, memberId, courseId) VALUES (?, ?, ?)";
        return _query;
      }
    };
  }

  @Override
  public void updateLessonCount(final int count, final int memberId, final int courseId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLessonCount.acquire();
    // Parameter positions follow the column list: count, memberId, courseId.
    _stmt.bindLong(1, count);
    _stmt.bindLong(2, memberId);
    _stmt.bindLong(3, courseId);
    __db.beginTransaction();
    try {
      _stmt.executeInsert();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLessonCount.release(_stmt);
    }
  }
}
