/*
 * Implements HotWordDao on a Room database over the hotword table. saveWords inserts a whole list
 * in one transaction, clear deletes all rows, and getRandomWords returns a random sample. The
 * insert adapter and the delete statement are built once in the constructor and reused. Each
 * method first asserts that it is not inside a suspending transaction.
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

import com.bravano.vvportal.dict.main.data.bean.HotWord;

import java.util.ArrayList;
import java.util.List;

public final class HotWordDaoImpl implements HotWordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<HotWord> __insertionAdapterOfHotWord;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public HotWordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHotWord = new EntityInsertionAdapter<HotWord>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites an existing row whose key clashes with the new word instead
        // of failing.
        return "INSERT OR REPLACE INTO `HotWord` (`indexXId`,`showWordValue`,`offsetXId`,`entryXId`,`refId`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HotWord value) {
        stmt.bindLong(1, value.getIndexXId());
        if (value.getShowWordValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getShowWordValue());
        }
        stmt.bindLong(3, value.getOffsetXId());
        stmt.bindLong(4, value.getEntryXId());
        if (value.getRefId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRefId());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names ignore case, so "hotword" refers to the HotWord table.
        final String _query = "DELETE FROM hotword";
        return _query;
      }
    };
  }

  @Override
  public void saveWords(List<HotWord> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in under one transaction, so an exception on any element rolls back
      // every row from this call.
      __insertionAdapterOfHotWord.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs before the statement is released, and both run in finally even when
      // the delete fails.
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<HotWord> getRandomWords(int count) {
    // The inner query picks up to count random indexXId values, and the outer query returns every
    // row carrying one of them. For example, count 5 on a three-row table returns all 3 rows. If
    // indexXId values repeat, more than count rows can come back. A count of 0 gives an empty
    // list, and a negative count means no limit in SQLite.
    final String _sql = "SELECT * FROM hotword WHERE indexXId IN  (SELECT indexXId FROM hotword ORDER BY RANDOM() LIMIT ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, count);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIndexXId = CursorUtil.getColumnIndexOrThrow(_cursor, "indexXId");
      final int _cursorIndexOfShowWordValue = CursorUtil.getColumnIndexOrThrow(_cursor, "showWordValue");
      final int _cursorIndexOfOffsetXId = CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
      final int _cursorIndexOfEntryXId = CursorUtil.getColumnIndexOrThrow(_cursor, "entryXId");
      final int _cursorIndexOfRefId = CursorUtil.getColumnIndexOrThrow(_cursor, "refId");
      // An empty result gives an empty list, not null. The outer query has no ORDER BY, so the
      // rows are not guaranteed to come back in random order.
      final List<HotWord> _result = new ArrayList<HotWord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HotWord _item;
        final int _tmpIndexXId;
        _tmpIndexXId = _cursor.getInt(_cursorIndexOfIndexXId);
        final String _tmpShowWordValue;
        _tmpShowWordValue = _cursor.getString(_cursorIndexOfShowWordValue);
        final int _tmpOffsetXId;
        _tmpOffsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
        final int _tmpEntryXId;
        _tmpEntryXId = _cursor.getInt(_cursorIndexOfEntryXId);
        final String _tmpRefId;
        _tmpRefId = _cursor.getString(_cursorIndexOfRefId);
        _item = new HotWord(_tmpIndexXId,_tmpShowWordValue,_tmpOffsetXId,_tmpEntryXId,_tmpRefId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
