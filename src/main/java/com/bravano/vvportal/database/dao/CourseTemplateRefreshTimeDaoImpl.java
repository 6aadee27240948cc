/*
 * Stores time values keyed by book and classroom ids in course_template_refresh_time. The
 * constructor builds an upsert adapter plus two reusable delete statements. insert and both
 * deletes each run in their own transaction, and findByBookIdAndClassroomId returns the first
 * matching row or null.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.coursecard.CourseTemplateRefreshTime;

public final class CourseTemplateRefreshTimeDaoImpl implements CourseTemplateRefreshTimeDao {
    private final RoomDatabase db;
    /**
     * These statements are compiled once and reused through acquire and release, so each delete
     * avoids rebuilding its SQL.
     */
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteByBookIdStatement;
    private final EntityInsertionAdapter<CourseTemplateRefreshTime> insertionAdapter;

    public CourseTemplateRefreshTimeDaoImpl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapter = new EntityInsertionAdapter<CourseTemplateRefreshTime>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement, CourseTemplateRefreshTime value) {
                // bookId, classroomId and time are primitives, so every position is bound with
                // bindLong and none can be NULL.
                statement.bindLong(1, value.bookId);
                statement.bindLong(2, value.classroomId);
                statement.bindLong(3, value.time);
            }

            @Override
            public String createQuery() {
                // With OR REPLACE, inserting a pair that clashes on a key or unique constraint
                // overwrites its stored time.
                return "INSERT OR REPLACE INTO `course_template_refresh_time` (`bookId`,`classroomId`,`time`) VALUES (?,?,?)";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM course_template_refresh_time";
            }
        };
        this.deleteByBookIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM course_template_refresh_time WHERE bookId = ?";
            }
        };
    }

    @Override
    public void insert(CourseTemplateRefreshTime courseTemplateRefreshTime) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.insertionAdapter.insert(courseTemplateRefreshTime);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released after endTransaction in
        // finally, so it is handed back even if the delete throws.
        SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.db.beginTransaction();
        try {
            // Removes every row; on an empty table it simply deletes nothing.
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public void deleteByBookId(int bookId) {
        this.db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.deleteByBookIdStatement.acquire();
        // The id is bound on the acquired statement before execution; for bookId 12, rows are
        // deleted for every classroomId, so (12, 5) and (12, 9) both go.
        _stmt.bindLong(1, bookId);
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.deleteByBookIdStatement.release(_stmt);
        }
    }

    @Override
    public CourseTemplateRefreshTime findByBookIdAndClassroomId(int bookId, int classroomId) {
        // For bookId 12 and classroomId 5 the query matches only rows where both columns equal
        // those values.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM course_template_refresh_time WHERE bookId = ? AND classroomId = ?", 2);
        _statement.bindLong(1, bookId);
        _statement.bindLong(2, classroomId);
        this.db.assertNotSuspendingTransaction();
        CourseTemplateRefreshTime _result = null;
        Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            int _cursorIndexOfClassroomId = CursorUtil.getColumnIndexOrThrow(_cursor, "classroomId");
            int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            // Only the first row is used, and no match returns null.
            if (_cursor.moveToFirst()) {
                int _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
                int _tmpClassroomId = _cursor.getInt(_cursorIndexOfClassroomId);
                long _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _result = new CourseTemplateRefreshTime(_tmpBookId, _tmpClassroomId, _tmpTime);
            }
            return _result;
        } finally {
            // The cursor and the pooled query are released on every exit path.
            _cursor.close();
            _statement.release();
        }
    }
}
