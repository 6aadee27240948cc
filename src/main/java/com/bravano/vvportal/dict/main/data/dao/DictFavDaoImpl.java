/*
 * Implements DictFavDao on a Room database over the DictFavBean table. The constructor builds
 * three reusable pieces: an insert-or-replace adapter, a delete-by-paramEId statement and a
 * delete-all statement. The two read queries are prepared fresh on each call. Writes run in their
 * own transaction and release their shared statement in finally. Both reads map rows the same way:
 * eleven columns go through the DictFavBean constructor, then XId and favTime are set through
 * setters. Every method first asserts that it is not inside a suspending transaction.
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

import com.bravano.vvportal.dict.main.data.bean.DictFavBean;

import java.util.ArrayList;
import java.util.List;

public final class DictFavDaoImpl implements DictFavDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DictFavBean> __insertionAdapterOfDictFavBean;

  /**
   * Acquired and released around each deleteByParamEId call, which rebinds the paramEId argument
   * each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByParamEId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DictFavDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDictFavBean = new EntityInsertionAdapter<DictFavBean>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL instead of 0 in XId, so a bean whose XId is still 0 is not
        // saved under key 0. With INSERT OR REPLACE, a row that clashes on a unique key is
        // overwritten instead of rejected.
        return "INSERT OR REPLACE INTO `DictFavBean` (`XId`,`modeName`,`paramEId`,`paramType`,`paramHwArr`,`paramNameArr`,`paramXmlPath`,`paramTxt1`,`paramTxt2`,`paramTxt3`,`prmCollectionId`,`prmCollectionXmlTree`,`favTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DictFavBean value) {
        stmt.bindLong(1, value.getXId());
        if (value.getModeName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getModeName());
        }
        if (value.getParamEId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getParamEId());
        }
        if (value.getParamType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getParamType());
        }
        if (value.getParamHwArr() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getParamHwArr());
        }
        if (value.getParamNameArr() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getParamNameArr());
        }
        if (value.getParamXmlPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getParamXmlPath());
        }
        if (value.getParamTxt1() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getParamTxt1());
        }
        if (value.getParamTxt2() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getParamTxt2());
        }
        if (value.getParamTxt3() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getParamTxt3());
        }
        if (value.getPrmCollectionId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPrmCollectionId());
        }
        if (value.getPrmCollectionXmlTree() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPrmCollectionXmlTree());
        }
        // favTime is a long and is stored as a full 64-bit value, so millisecond timestamps are
        // not truncated.
        stmt.bindLong(13, value.getFavTime());
      }
    };
    this.__preparedStmtOfDeleteByParamEId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // In SQL, "paramEId = NULL" is never true, so this statement deletes nothing when given a
        // null id.
        final String _query = "DELETE FROM DictFavBean WHERE paramEId=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DictFavBean";
        return _query;
      }
    };
  }

  @Override
  public void saveFav(DictFavBean favBean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs in its own transaction; if the insert throws, endTransaction rolls it back and no
      // partial row is kept.
      __insertionAdapterOfDictFavBean.insert(favBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByParamEId(String paramEId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByParamEId.acquire();
    int _argIndex = 1;
    // A null id is bound as SQL NULL, which matches no row, so deleteByParamEId(null) leaves the
    // table unchanged.
    if (paramEId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, paramEId);
    }
    __db.beginTransaction();
    try {
      // Every row with this paramEId is removed, not just the first, because the statement has no
      // LIMIT.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByParamEId.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // No argument is bound, and the statement empties the table in a single transaction.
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
  public DictFavBean getByParamEId(String paramEId) {
    // Prepared fresh for each call, with one argument slot for paramEId.
    final String _sql = "SELECT * FROM DictFavBean WHERE paramEId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As with the delete, a null id binds NULL, matches nothing, and the method returns null.
    if (paramEId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, paramEId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is looked up before reading, and a missing column throws instead of
      // yielding a half-filled bean.
      final int _cursorIndexOfXId = CursorUtil.getColumnIndexOrThrow(_cursor, "XId");
      final int _cursorIndexOfModeName = CursorUtil.getColumnIndexOrThrow(_cursor, "modeName");
      final int _cursorIndexOfParamEId = CursorUtil.getColumnIndexOrThrow(_cursor, "paramEId");
      final int _cursorIndexOfParamType = CursorUtil.getColumnIndexOrThrow(_cursor, "paramType");
      final int _cursorIndexOfParamHwArr = CursorUtil.getColumnIndexOrThrow(_cursor, "paramHwArr");
      final int _cursorIndexOfParamNameArr = CursorUtil.getColumnIndexOrThrow(_cursor, "paramNameArr");
      final int _cursorIndexOfParamXmlPath = CursorUtil.getColumnIndexOrThrow(_cursor, "paramXmlPath");
      final int _cursorIndexOfParamTxt1 = CursorUtil.getColumnIndexOrThrow(_cursor, "paramTxt1");
      final int _cursorIndexOfParamTxt2 = CursorUtil.getColumnIndexOrThrow(_cursor, "paramTxt2");
      final int _cursorIndexOfParamTxt3 = CursorUtil.getColumnIndexOrThrow(_cursor, "paramTxt3");
      final int _cursorIndexOfPrmCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "prmCollectionId");
      final int _cursorIndexOfPrmCollectionXmlTree = CursorUtil.getColumnIndexOrThrow(_cursor, "prmCollectionXmlTree");
      final int _cursorIndexOfFavTime = CursorUtil.getColumnIndexOrThrow(_cursor, "favTime");
      final DictFavBean _result;
      // If several rows share the same paramEId, only the first row the cursor returns is mapped.
      // If there are none, the result is null.
      if(_cursor.moveToFirst()) {
        final String _tmpModeName;
        _tmpModeName = _cursor.getString(_cursorIndexOfModeName);
        final String _tmpParamEId;
        _tmpParamEId = _cursor.getString(_cursorIndexOfParamEId);
        final String _tmpParamType;
        _tmpParamType = _cursor.getString(_cursorIndexOfParamType);
        final String _tmpParamHwArr;
        _tmpParamHwArr = _cursor.getString(_cursorIndexOfParamHwArr);
        final String _tmpParamNameArr;
        _tmpParamNameArr = _cursor.getString(_cursorIndexOfParamNameArr);
        final String _tmpParamXmlPath;
        _tmpParamXmlPath = _cursor.getString(_cursorIndexOfParamXmlPath);
        final String _tmpParamTxt1;
        _tmpParamTxt1 = _cursor.getString(_cursorIndexOfParamTxt1);
        final String _tmpParamTxt2;
        _tmpParamTxt2 = _cursor.getString(_cursorIndexOfParamTxt2);
        final String _tmpParamTxt3;
        _tmpParamTxt3 = _cursor.getString(_cursorIndexOfParamTxt3);
        final String _tmpPrmCollectionId;
        _tmpPrmCollectionId = _cursor.getString(_cursorIndexOfPrmCollectionId);
        final String _tmpPrmCollectionXmlTree;
        _tmpPrmCollectionXmlTree = _cursor.getString(_cursorIndexOfPrmCollectionXmlTree);
        // The constructor takes eleven values. XId and favTime are not among them, so they are
        // applied afterwards through setters; otherwise they would keep their initial values.
        _result = new DictFavBean(_tmpModeName,_tmpParamEId,_tmpParamType,_tmpParamHwArr,_tmpParamNameArr,_tmpParamXmlPath,_tmpParamTxt1,_tmpParamTxt2,_tmpParamTxt3,_tmpPrmCollectionId,_tmpPrmCollectionXmlTree);
        _result.setXId(_cursor.getInt(_cursorIndexOfXId));
        _result.setFavTime(_cursor.getLong(_cursorIndexOfFavTime));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DictFavBean> getAllFavs() {
    // SQLite compares table names without regard to case, so DICTFAVBEAN refers to the DictFavBean
    // table.
    final String _sql = "SELECT * FROM DICTFAVBEAN";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfXId = CursorUtil.getColumnIndexOrThrow(_cursor, "XId");
      final int _cursorIndexOfModeName = CursorUtil.getColumnIndexOrThrow(_cursor, "modeName");
      final int _cursorIndexOfParamEId = CursorUtil.getColumnIndexOrThrow(_cursor, "paramEId");
      final int _cursorIndexOfParamType = CursorUtil.getColumnIndexOrThrow(_cursor, "paramType");
      final int _cursorIndexOfParamHwArr = CursorUtil.getColumnIndexOrThrow(_cursor, "paramHwArr");
      final int _cursorIndexOfParamNameArr = CursorUtil.getColumnIndexOrThrow(_cursor, "paramNameArr");
      final int _cursorIndexOfParamXmlPath = CursorUtil.getColumnIndexOrThrow(_cursor, "paramXmlPath");
      final int _cursorIndexOfParamTxt1 = CursorUtil.getColumnIndexOrThrow(_cursor, "paramTxt1");
      final int _cursorIndexOfParamTxt2 = CursorUtil.getColumnIndexOrThrow(_cursor, "paramTxt2");
      final int _cursorIndexOfParamTxt3 = CursorUtil.getColumnIndexOrThrow(_cursor, "paramTxt3");
      final int _cursorIndexOfPrmCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "prmCollectionId");
      final int _cursorIndexOfPrmCollectionXmlTree = CursorUtil.getColumnIndexOrThrow(_cursor, "prmCollectionXmlTree");
      final int _cursorIndexOfFavTime = CursorUtil.getColumnIndexOrThrow(_cursor, "favTime");
      // The list is sized to the row count, and an empty table gives an empty list, not null.
      final List<DictFavBean> _result = new ArrayList<DictFavBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DictFavBean _item;
        final String _tmpModeName;
        _tmpModeName = _cursor.getString(_cursorIndexOfModeName);
        final String _tmpParamEId;
        _tmpParamEId = _cursor.getString(_cursorIndexOfParamEId);
        final String _tmpParamType;
        _tmpParamType = _cursor.getString(_cursorIndexOfParamType);
        final String _tmpParamHwArr;
        _tmpParamHwArr = _cursor.getString(_cursorIndexOfParamHwArr);
        final String _tmpParamNameArr;
        _tmpParamNameArr = _cursor.getString(_cursorIndexOfParamNameArr);
        final String _tmpParamXmlPath;
        _tmpParamXmlPath = _cursor.getString(_cursorIndexOfParamXmlPath);
        final String _tmpParamTxt1;
        _tmpParamTxt1 = _cursor.getString(_cursorIndexOfParamTxt1);
        final String _tmpParamTxt2;
        _tmpParamTxt2 = _cursor.getString(_cursorIndexOfParamTxt2);
        final String _tmpParamTxt3;
        _tmpParamTxt3 = _cursor.getString(_cursorIndexOfParamTxt3);
        final String _tmpPrmCollectionId;
        _tmpPrmCollectionId = _cursor.getString(_cursorIndexOfPrmCollectionId);
        final String _tmpPrmCollectionXmlTree;
        _tmpPrmCollectionXmlTree = _cursor.getString(_cursorIndexOfPrmCollectionXmlTree);
        _item = new DictFavBean(_tmpModeName,_tmpParamEId,_tmpParamType,_tmpParamHwArr,_tmpParamNameArr,_tmpParamXmlPath,_tmpParamTxt1,_tmpParamTxt2,_tmpParamTxt3,_tmpPrmCollectionId,_tmpPrmCollectionXmlTree);
        _item.setXId(_cursor.getInt(_cursorIndexOfXId));
        _item.setFavTime(_cursor.getLong(_cursorIndexOfFavTime));
        // Rows are added in cursor order; the query has no ORDER BY, so no sort order is
        // guaranteed.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
