/*
 * Stores and reads search history through a Room database. The constructor builds one insert
 * adapter and two delete statements, and the write methods reuse them. Each read compiles its own
 * query and maps cursor rows into beans. Every method first asserts it is not on the main thread,
 * so callers must run it on a background thread. Writes run inside a transaction that is committed
 * only when the statement finishes without throwing. getAllHistory returns full rows, newest
 * first. getHotWords returns a five-column projection of type 0 rows, capped at 30.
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
import com.bravano.vvportal.dict.main.data.bean.SearchHistory;

import java.util.ArrayList;
import java.util.List;

public final class SearchHistoryDaoImpl implements SearchHistoryDao {
  private final RoomDatabase __db;

  /**
   * Writes a whole SearchHistory row; "INSERT OR REPLACE" overwrites a row whose key clashes with
   * an existing one instead of failing.
   */
  private final EntityInsertionAdapter<SearchHistory> __insertionAdapterOfSearchHistory;

  /**
   * Shared statements are compiled once and lent out by acquire(); each must be handed back with
   * release() so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public SearchHistoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchHistory = new EntityInsertionAdapter<SearchHistory>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `SearchHistory` (`indexXId`,`wordValue`,`showWordValue`,`translationValue`,`type`,`offsetXId`,`entryXId`,`refId`,`prtId`,`time`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchHistory value) {
        // Bind positions 1 to 10 follow the column list in createQuery, so reordering either side
        // writes values into the wrong columns. String fields may be null and are bound as SQL
        // NULL, while int and long fields are always bound.
        stmt.bindLong(1, value.getIndexXId());
        if (value.getWordValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWordValue());
        }
        if (value.getShowWordValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getShowWordValue());
        }
        if (value.getTranslationValue() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTranslationValue());
        }
        stmt.bindLong(5, value.getType());
        stmt.bindLong(6, value.getOffsetXId());
        stmt.bindLong(7, value.getEntryXId());
        if (value.getRefId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRefId());
        }
        if (value.getPrtId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPrtId());
        }
        stmt.bindLong(10, value.getTime());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // "WHERE 1 = 1" matches every row, so this empties the table.
        final String _query = "DELETE FROM SearchHistory WHERE 1 = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SearchHistory WHERE indexXId = ?";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    __db.assertNotMainThread();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns to the pool even if the delete throws. In that case
    // setTransactionSuccessful is skipped and endTransaction rolls the delete back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteById(int indexId) {
    __db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    // The id fills the single placeholder. If no row has that indexXId, zero rows are deleted and
    // nothing fails.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, indexId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void saveHistory(SearchHistory searchHistory) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is never reached and the row is not
      // committed.
      __insertionAdapterOfSearchHistory.insert(searchHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SearchHistory> getAllHistory() {
    // Sorted newest first on the time column, with no limit, so the list holds every saved row.
    final String _sql = "SELECT * FROM SearchHistory ORDER BY time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow fails
      // immediately if the table lacks a column.
      final int _cursorIndexOfIndexXId = CursorUtil.getColumnIndexOrThrow(_cursor, "indexXId");
      final int _cursorIndexOfWordValue = CursorUtil.getColumnIndexOrThrow(_cursor, "wordValue");
      final int _cursorIndexOfShowWordValue = CursorUtil.getColumnIndexOrThrow(_cursor, "showWordValue");
      final int _cursorIndexOfTranslationValue = CursorUtil.getColumnIndexOrThrow(_cursor, "translationValue");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOffsetXId = CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
      final int _cursorIndexOfEntryXId = CursorUtil.getColumnIndexOrThrow(_cursor, "entryXId");
      final int _cursorIndexOfRefId = CursorUtil.getColumnIndexOrThrow(_cursor, "refId");
      final int _cursorIndexOfPrtId = CursorUtil.getColumnIndexOrThrow(_cursor, "prtId");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // Sized to the row count. An empty table gives an empty list, not null.
      final List<SearchHistory> _result = new ArrayList<SearchHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchHistory _item;
        final int _tmpIndexXId;
        _tmpIndexXId = _cursor.getInt(_cursorIndexOfIndexXId);
        final String _tmpWordValue;
        // getString yields null for NULL cells, which matches the nullable binds in the insert
        // adapter.
        _tmpWordValue = _cursor.getString(_cursorIndexOfWordValue);
        final String _tmpShowWordValue;
        _tmpShowWordValue = _cursor.getString(_cursorIndexOfShowWordValue);
        final String _tmpTranslationValue;
        _tmpTranslationValue = _cursor.getString(_cursorIndexOfTranslationValue);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpOffsetXId;
        _tmpOffsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
        final int _tmpEntryXId;
        _tmpEntryXId = _cursor.getInt(_cursorIndexOfEntryXId);
        final String _tmpRefId;
        _tmpRefId = _cursor.getString(_cursorIndexOfRefId);
        final String _tmpPrtId;
        _tmpPrtId = _cursor.getString(_cursorIndexOfPrtId);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        // Arguments follow the order of SearchHistory's ten-field constructor, which is also the
        // column order of the insert.
        _item = new SearchHistory(_tmpIndexXId,_tmpWordValue,_tmpShowWordValue,_tmpTranslationValue,_tmpType,_tmpOffsetXId,_tmpEntryXId,_tmpRefId,_tmpPrtId,_tmpTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are freed in finally, even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<HotWord> getHotWords() {
    // Only type 0 rows, at most 30. There is no ORDER BY, so SQLite decides which 30 are returned.
    // DictDataInitializer.getHotWords relies on this cap when it works out how many random words
    // to add.
    final String _sql = "SELECT indexXId, showWordValue, offsetXId, entryXId, refId FROM SearchHistory WHERE type = 0 LIMIT 30";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIndexXId = CursorUtil.getColumnIndexOrThrow(_cursor, "indexXId");
      final int _cursorIndexOfShowWordValue = CursorUtil.getColumnIndexOrThrow(_cursor, "showWordValue");
      final int _cursorIndexOfOffsetXId = CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
      final int _cursorIndexOfEntryXId = CursorUtil.getColumnIndexOrThrow(_cursor, "entryXId");
      final int _cursorIndexOfRefId = CursorUtil.getColumnIndexOrThrow(_cursor, "refId");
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
        // Only five columns are selected, so HotWord is built from that projection alone.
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
