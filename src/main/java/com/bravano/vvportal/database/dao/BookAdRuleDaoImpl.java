/*
 * Stores and fetches BookAdRule rows in book_ad_rule. insert upserts one rule inside a
 * transaction, and findByBookIdAndClassroomId selects by the pair of ids and turns at most one row
 * into a BookAdRule.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.database.entity.BookAdRule;

public final class BookAdRuleDaoImpl implements BookAdRuleDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter<BookAdRule> insertionAdapter;

    public BookAdRuleDaoImpl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapter = new EntityInsertionAdapter<BookAdRule>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement, BookAdRule value) {
                // Positions follow the column order skipStatus, bookId, bookCId in createQuery;
                // all three are ints bound as longs, so no null branch is needed.
                statement.bindLong(1, value.getSkipStatus());
                statement.bindLong(2, value.getBookId());
                statement.bindLong(3, value.getBookCId());
            }

            @Override
            public String createQuery() {
                // OR REPLACE makes a row that clashes on a key or unique constraint get deleted
                // and replaced by the new one.
                return "INSERT OR REPLACE INTO `book_ad_rule` (`skipStatus`,`bookId`,`bookCId`) VALUES (?,?,?)";
            }
        };
    }

    @Override
    public void insert(BookAdRule bookAdRule) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.insertionAdapter.insert(bookAdRule);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public BookAdRule findByBookIdAndClassroomId(int bookId, int classroomId) {
        // classroomId is compared with the bookCId column; for bookId 12 and classroomId 5 the
        // query matches rows with bookId=12 AND bookCId=5.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM book_ad_rule WHERE bookId=? AND bookCId=?", 2);
        _statement.bindLong(1, bookId);
        _statement.bindLong(2, classroomId);
        this.db.assertNotSuspendingTransaction();
        BookAdRule _result = null;
        Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            int _cursorIndexOfSkipStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "skipStatus");
            int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            int _cursorIndexOfBookCId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookCId");
            // Only the first row is read; with no match the method returns null, and with several
            // matches the query does not fix which one comes first.
            if (_cursor.moveToFirst()) {
                int _tmpSkipStatus = _cursor.getInt(_cursorIndexOfSkipStatus);
                int _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
                int _tmpBookCId = _cursor.getInt(_cursorIndexOfBookCId);
                _result = new BookAdRule(_tmpSkipStatus, _tmpBookId, _tmpBookCId);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
