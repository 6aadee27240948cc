/*
 * Keeps micro_lib_search statistic rows for MicroLibSearchRecord objects in a Room database:
 * insert writes one record with replace-on-conflict, clear empties the table, and getAll reads
 * every row back. The constructor prepares the insertion adapter and the shared DELETE statement
 * once, and the methods reuse them. Writes commit only when the statement completes inside their
 * transaction. getAll reads seventeen columns by name per row and frees the cursor and pooled
 * query in a finally block.
 */
package com.bravano.vvportal.statistic.cache;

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

public final class MicroLibSearchDaoImpl implements MicroLibSearchDao {
    /**
     * Handle used for the transactions in clear and insert and for the cursor in getAll.
     */
    private final RoomDatabase __db;

    /**
     * Compiled insert with seventeen placeholders; bind fills them from one MicroLibSearchRecord.
     */
    private final EntityInsertionAdapter<MicroLibSearchRecord> __insertionAdapterOfMicroLibSearchRecord;

    /**
     * Shared delete-all statement; clear must release what it acquires.
     */
    private final SharedSQLiteStatement __preparedStmtOfClear;

    public MicroLibSearchDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMicroLibSearchRecord = new EntityInsertionAdapter<MicroLibSearchRecord>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) stores an id of 0 as NULL, so an unsaved record is written as a new
                // row. OR REPLACE lets a record carrying an existing key overwrite that row.
                return "INSERT OR REPLACE INTO `micro_lib_search` (`_id`,`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`targetCompanyId`,`bookId`,`bookViewNo`,`isPurchase`,`keyword`,`adv`,`advType`,`searchScope`,`pageNo`,`pageCount`,`componentId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MicroLibSearchRecord value) {
                // Index order is fixed by the column list: 1 is the id, 2 to 6 are the shared
                // values, 7 to 17 run from targetCompanyId to componentId.
                stmt.bindLong(1, value.id);
                // Five columns are Strings here: openAppId, oldVerName, keyword, advType and
                // searchScope. Each is null-checked and bound as SQL NULL when null.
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
                stmt.bindLong(9, value.bookViewNo);
                // isPurchase and adv are int fields and go through bindLong like every other
                // number.
                stmt.bindLong(10, value.isPurchase);
                // Example: a record with id 0 and a null keyword binds NULL at index 1 through
                // nullif, and NULL at index 11.
                if (value.keyword == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.keyword);
                }
                stmt.bindLong(12, value.adv);
                if (value.advType == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.advType);
                }
                // searchScope sits at index 14, between advType and pageNo, matching the column
                // list.
                if (value.searchScope == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.searchScope);
                }
                stmt.bindLong(15, value.pageNo);
                stmt.bindLong(16, value.pageCount);
                stmt.bindLong(17, value.componentId);
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM micro_lib_search";
                return _query;
            }
        };
    }

    @Override
    public void clear() {
        // Throws if this blocking call is made inside a suspending Room transaction.
        __db.assertNotSuspendingTransaction();
        // Acquired before beginTransaction, so the finally block can always release it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            // Reached only when the delete succeeded; otherwise endTransaction rolls the
            // transaction back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Returned to the shared statement only after the transaction has ended.
            __preparedStmtOfClear.release(_stmt);
        }
    }

    @Override
    public void insert(MicroLibSearchRecord record) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the adapter's INSERT OR REPLACE with this record's values bound at indices 1 to
            // 17.
            __insertionAdapterOfMicroLibSearchRecord.insert(record);
            // Without this line the insert is rolled back when endTransaction runs.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<MicroLibSearchRecord> getAll() {
        final String _sql = "SELECT * FROM micro_lib_search";
        // No placeholders in the SQL, so zero arguments; the pooled query is released in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // Read outside a transaction over every row of micro_lib_search.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // All seventeen positions are found by name before the loop. A missing column throws
            // at once, so a renamed column needs its string changed here too.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
            final int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
            final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
            final int _cursorIndexOfTargetCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfBookViewNo = CursorUtil.getColumnIndexOrThrow(_cursor, "bookViewNo");
            final int _cursorIndexOfIsPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "isPurchase");
            final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
            final int _cursorIndexOfAdv = CursorUtil.getColumnIndexOrThrow(_cursor, "adv");
            final int _cursorIndexOfAdvType = CursorUtil.getColumnIndexOrThrow(_cursor, "advType");
            final int _cursorIndexOfSearchScope = CursorUtil.getColumnIndexOrThrow(_cursor, "searchScope");
            final int _cursorIndexOfPageNo = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNo");
            final int _cursorIndexOfPageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pageCount");
            final int _cursorIndexOfComponentId = CursorUtil.getColumnIndexOrThrow(_cursor, "componentId");
            // Presized from the row count; an empty table gives an empty list.
            final List<MicroLibSearchRecord> _result = new ArrayList<MicroLibSearchRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MicroLibSearchRecord _item;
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
                final long _tmpBookViewNo;
                // getLong because bookViewNo is a long field; the other numbers use getInt.
                _tmpBookViewNo = _cursor.getLong(_cursorIndexOfBookViewNo);
                final int _tmpIsPurchase;
                _tmpIsPurchase = _cursor.getInt(_cursorIndexOfIsPurchase);
                final String _tmpKeyword;
                // keyword, advType and searchScope are read with getString and come back null
                // wherever the column holds NULL.
                _tmpKeyword = _cursor.getString(_cursorIndexOfKeyword);
                final int _tmpAdv;
                _tmpAdv = _cursor.getInt(_cursorIndexOfAdv);
                final String _tmpAdvType;
                _tmpAdvType = _cursor.getString(_cursorIndexOfAdvType);
                final String _tmpSearchScope;
                _tmpSearchScope = _cursor.getString(_cursorIndexOfSearchScope);
                final int _tmpPageNo;
                _tmpPageNo = _cursor.getInt(_cursorIndexOfPageNo);
                final int _tmpPageCount;
                _tmpPageCount = _cursor.getInt(_cursorIndexOfPageCount);
                final int _tmpComponentId;
                _tmpComponentId = _cursor.getInt(_cursorIndexOfComponentId);
                // Arguments follow the column order after the shared values, one to one with the
                // reads above.
                _item = new MicroLibSearchRecord(_tmpOpenAppId,_tmpUserId,_tmpUserType,_tmpOldVerName,_tmpActTime,_tmpTargetCompanyId,_tmpBookId,_tmpBookViewNo,_tmpIsPurchase,_tmpKeyword,_tmpAdv,_tmpAdvType,_tmpSearchScope,_tmpPageNo,_tmpPageCount,_tmpComponentId);
                // Set after construction because the constructor has no id parameter.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs on success and on failure, so the cursor is closed and the query object goes
            // back to its pool.
            _cursor.close();
            _statement.release();
        }
    }
}
