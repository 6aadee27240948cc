/*
 * Implements DictBookDao on a Room database over the DictBook table. saveBook writes one row as
 * insert-or-replace, clear deletes every row, and getFirstBook maps a single row back into a
 * DictBook or returns null. The constructor builds the insert adapter and the delete statement
 * once, and each call reuses them. Every method first asserts that it is not running inside a
 * suspending transaction. Each write runs in its own transaction, so a failure leaves the table
 * unchanged.
 */
package com.bravano.vvportal.dict.main.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.dict.main.data.bean.DictBook;

public final class DictBookDaoImpl implements DictBookDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DictBook> __insertionAdapterOfDictBook;

  /**
   * This statement is acquired for each call and must be released afterwards so it can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public DictBookDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means that saving a book whose key matches an existing row overwrites that
    // row instead of failing.
    this.__insertionAdapterOfDictBook = new EntityInsertionAdapter<DictBook>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `DictBook` (`companyId`,`companyIdentifier`,`bookId`,`bookIdentifier`,`seriesId`,`seriesIdentifier`,`categoryId`,`appId`,`base`,`searchLimit`,`periodAuthorized`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the placeholders in column order, 1 to 11. Nullable string fields are bound as SQL
      // NULL, and int fields are bound as longs.
      @Override
      public void bind(SupportSQLiteStatement stmt, DictBook value) {
        stmt.bindLong(1, value.getCompanyId());
        if (value.getCompanyIdentifier() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCompanyIdentifier());
        }
        stmt.bindLong(3, value.getBookId());
        if (value.getBookIdentifier() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBookIdentifier());
        }
        if (value.getSeriesId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSeriesId());
        }
        if (value.getSeriesIdentifier() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSeriesIdentifier());
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCategoryId());
        }
        stmt.bindLong(8, value.getAppId());
        if (value.getBase() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getBase());
        }
        stmt.bindLong(10, value.getSearchLimit());
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false.
        final int _tmp;
        _tmp = value.isPeriodAuthorized() ? 1 : 0;
        stmt.bindLong(11, _tmp);
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // WHERE 1 = 1 matches every row, so this statement empties the table.
        final String _query = "DELETE FROM DictBook WHERE 1 = 1";
        return _query;
      }
    };
  }

  @Override
  public void saveBook(DictBook book) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // insert back.
      __insertionAdapterOfDictBook.insert(book);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released in finally, after
    // endTransaction, so it goes back to the pool even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public DictBook getFirstBook() {
    // There is no ORDER BY, so the row returned is whichever one SQLite yields first.
    final String _sql = "SELECT * FROM DictBook LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index lookup throws if the column is missing from the result, so a table without
      // these columns fails here instead of returning partial data.
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfCompanyIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "companyIdentifier");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfBookIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "bookIdentifier");
      final int _cursorIndexOfSeriesId = CursorUtil.getColumnIndexOrThrow(_cursor, "seriesId");
      final int _cursorIndexOfSeriesIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "seriesIdentifier");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
      final int _cursorIndexOfBase = CursorUtil.getColumnIndexOrThrow(_cursor, "base");
      final int _cursorIndexOfSearchLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "searchLimit");
      final int _cursorIndexOfPeriodAuthorized = CursorUtil.getColumnIndexOrThrow(_cursor, "periodAuthorized");
      final DictBook _result;
      // An empty table leaves the cursor with no first row, and the method returns null.
      if(_cursor.moveToFirst()) {
        final int _tmpCompanyId;
        _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        final String _tmpCompanyIdentifier;
        _tmpCompanyIdentifier = _cursor.getString(_cursorIndexOfCompanyIdentifier);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        final String _tmpBookIdentifier;
        _tmpBookIdentifier = _cursor.getString(_cursorIndexOfBookIdentifier);
        final String _tmpSeriesId;
        _tmpSeriesId = _cursor.getString(_cursorIndexOfSeriesId);
        final String _tmpSeriesIdentifier;
        _tmpSeriesIdentifier = _cursor.getString(_cursorIndexOfSeriesIdentifier);
        final String _tmpCategoryId;
        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        final String _tmpBase;
        _tmpBase = _cursor.getString(_cursorIndexOfBase);
        final int _tmpSearchLimit;
        _tmpSearchLimit = _cursor.getInt(_cursorIndexOfSearchLimit);
        final boolean _tmpPeriodAuthorized;
        final int _tmp;
        // Any nonzero stored value reads back as true; for example, 1 becomes true and 0 becomes
        // false.
        _tmp = _cursor.getInt(_cursorIndexOfPeriodAuthorized);
        _tmpPeriodAuthorized = _tmp != 0;
        _result = new DictBook(_tmpCompanyId,_tmpCompanyIdentifier,_tmpBookId,_tmpBookIdentifier,_tmpSeriesId,_tmpSeriesIdentifier,_tmpCategoryId,_tmpAppId,_tmpBase,_tmpSearchLimit,_tmpPeriodAuthorized);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
