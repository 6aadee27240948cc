/*
 * Persists book open and close events from OpenCloseBookRecord objects in the open_close_book
 * table and reads them back through Room. Several fields are stored under columns with other
 * names: pageNo under actionPageNo, bookType under isPurchase, status under openOrClose,
 * targetType under bot and targetId under tt. The insertion adapter and the shared DELETE are
 * built once in the constructor; insert and clear each use a transaction, and getAll maps each row
 * back field by field and then restores the key. Any change to that mapping has to be made in
 * createQuery, bind and getAll together.
 */
package com.bravano.vvportal.statistic.cache;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class OpenCloseBookDaoImpl implements OpenCloseBookDao {

    private final androidx.room.RoomDatabase db;

    /**
     * Prepared INSERT for OpenCloseBookRecord, reused for every insert call.
     */
    private final androidx.room.EntityInsertionAdapter<OpenCloseBookRecord> insertionAdapter;

    private final androidx.room.SharedSQLiteStatement deleteStatement;

    public OpenCloseBookDaoImpl(androidx.room.RoomDatabase database) {
        this.db = database;
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<OpenCloseBookRecord>(database) {
            @Override
            public String createQuery() {
                // Fifteen columns and fifteen placeholders; the key goes through nullif, so an id
                // of 0 becomes NULL and the table assigns one, while OR REPLACE overwrites a row
                // that clashes on a unique key.
                return "INSERT OR REPLACE INTO `open_close_book` (`_id`,`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`targetCompanyId`,`bookId`,`actionPageNo`,`bookViewNo`,`isPurchase`,`openOrClose`,`bot`,`tt`,`tct`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, OpenCloseBookRecord value) {
                // Each index matches the column's position in the list, not the field name: index
                // 9 (actionPageNo) takes pageNo and index 11 (isPurchase) takes bookType.
                stmt.bindLong(1, value.id);
                // bindString cannot take null, so NULL is bound explicitly here and for
                // oldVerName.
                if (value.openAppId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.openAppId);
                }
                stmt.bindLong(3, value.userId);
                stmt.bindLong(4, value.userType);
                if (value.oldVerName == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.oldVerName);
                }
                stmt.bindLong(6, value.actTime);
                stmt.bindLong(7, value.targetCompanyId);
                stmt.bindLong(8, value.bookId);
                // pageNo is bound before bookViewNo because actionPageNo precedes bookViewNo in
                // the column list.
                stmt.bindLong(9, value.pageNo);
                stmt.bindLong(10, value.bookViewNo);
                stmt.bindLong(11, value.bookType);
                // status, targetType and targetId fill openOrClose, bot and tt, in that order.
                stmt.bindLong(12, value.status);
                stmt.bindLong(13, value.targetType);
                stmt.bindLong(14, value.targetId);
                stmt.bindLong(15, value.tct);
            }
        };
        this.deleteStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM open_close_book";
            }
        };
    }

    /**
     * The insert is committed only if the adapter returns; an exception skips
     * setTransactionSuccessful and endTransaction rolls it back.
     */
    @Override
    public void insert(OpenCloseBookRecord record) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.insertionAdapter.insert(record);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * The shared DELETE is acquired first and released in finally after endTransaction, so it is
     * returned even if the delete throws.
     */
    @Override
    public void clear() {
        this.db.assertNotSuspendingTransaction();
        androidx.sqlite.db.SupportSQLiteStatement stmt = this.deleteStatement.acquire();
        this.db.beginTransaction();
        try {
            // Empties the table; with no rows present nothing changes and no error is raised.
            stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.deleteStatement.release(stmt);
        }
    }

    /**
     * Returns a fresh list of every stored open or close event, empty when there are none; there
     * is no ORDER BY, so order is not guaranteed.
     */
    @Override
    public List<OpenCloseBookRecord> getAll() {
        final String _sql = "SELECT * FROM open_close_book";
        // 0 bind arguments; the pooled query is released in finally.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        // false asks for no cursor copy and null gives no cancellation signal.
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfOpenAppId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
            final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUserType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
            final int _cursorIndexOfOldVerName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
            final int _cursorIndexOfActTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
            final int _cursorIndexOfTargetCompanyId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
            final int _cursorIndexOfBookId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            // The loop reads actionPageNo into pageNo, mirroring bind; a missing column throws
            // here before any row is read.
            final int _cursorIndexOfActionPageNo = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "actionPageNo");
            final int _cursorIndexOfBookViewNo = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bookViewNo");
            final int _cursorIndexOfIsPurchase = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isPurchase");
            final int _cursorIndexOfOpenOrClose = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "openOrClose");
            final int _cursorIndexOfBot = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bot");
            final int _cursorIndexOfTt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tt");
            final int _cursorIndexOfTct = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tct");
            // Capacity comes from getCount; zero rows give an empty list and no loop passes.
            final List<OpenCloseBookRecord> _result = new ArrayList<OpenCloseBookRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _tmpOpenAppId;
                _tmpOpenAppId = _cursor.getString(_cursorIndexOfOpenAppId);
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                final int _tmpUserType;
                _tmpUserType = _cursor.getInt(_cursorIndexOfUserType);
                final String _tmpOldVerName;
                _tmpOldVerName = _cursor.getString(_cursorIndexOfOldVerName);
                final long _tmpActTime;
                _tmpActTime = _cursor.getLong(_cursorIndexOfActTime);
                final int _tmpTargetCompanyId;
                _tmpTargetCompanyId = _cursor.getInt(_cursorIndexOfTargetCompanyId);
                final int _tmpBookId;
                _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
                final int _tmpPageNo;
                // actionPageNo feeds the pageNo value and is read as an int, as it was bound.
                _tmpPageNo = _cursor.getInt(_cursorIndexOfActionPageNo);
                final long _tmpBookViewNo;
                _tmpBookViewNo = _cursor.getLong(_cursorIndexOfBookViewNo);
                final int _tmpBookType;
                // isPurchase is read into the bookType value and openOrClose into status,
                // reversing bind.
                _tmpBookType = _cursor.getInt(_cursorIndexOfIsPurchase);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfOpenOrClose);
                final int _tmpTargetType;
                // bot supplies targetType and tt supplies targetId, again reversing bind.
                _tmpTargetType = _cursor.getInt(_cursorIndexOfBot);
                final int _tmpTargetId;
                _tmpTargetId = _cursor.getInt(_cursorIndexOfTt);
                final int _tmpTct;
                _tmpTct = _cursor.getInt(_cursorIndexOfTct);
                final OpenCloseBookRecord _item;
                // Arguments follow the constructor order, pageNo before bookViewNo and userType
                // before oldVerName; the key is set on the next line.
                _item = new OpenCloseBookRecord(_tmpOpenAppId, _tmpUserId, _tmpUserType, _tmpOldVerName, _tmpActTime, _tmpTargetCompanyId, _tmpBookId, _tmpPageNo, _tmpBookViewNo, _tmpBookType, _tmpStatus, _tmpTargetType, _tmpTargetId, _tmpTct);
                // Restoring the key means a later insert of this object binds its stored _id
                // instead of 0.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and the query are released on every exit path, including an exception
            // while reading.
            _cursor.close();
            _statement.release();
        }
    }
}
