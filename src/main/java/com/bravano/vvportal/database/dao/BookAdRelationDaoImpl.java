/*
 * Implements BookAdRelationDao with Room over the rel_book_ad table, whose rows pair a bookADId
 * with a bookId and bookCId. The read and the delete filter on the same bookId plus bookCId pair.
 * The insert adapter and delete statement are built once in the constructor and reused by every
 * call. Each write runs in its own transaction, so a delete followed by insertAll is two commits,
 * not one atomic step.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.database.entity.RelBookAd;

import java.util.ArrayList;
import java.util.List;

public final class BookAdRelationDaoImpl implements BookAdRelationDao {
   private final RoomDatabase __db;
   private final EntityInsertionAdapter<RelBookAd> __insertionAdapterOfRelBookAd;
   private final SharedSQLiteStatement __preparedStmtOfDeleteByBookId;

   public BookAdRelationDaoImpl(RoomDatabase __db) {
      super();
      this.__db = __db;
      this.__insertionAdapterOfRelBookAd = new EntityInsertionAdapter<RelBookAd>(__db) {
         @Override
         public String createQuery() {
            // OR IGNORE skips any row that would break a unique or primary key constraint, so a
            // duplicate link leaves the stored row as it was and the rest of the list still
            // inserts.
            return "INSERT OR IGNORE INTO `rel_book_ad` (`bookADId`,`bookId`,`bookCId`) VALUES (?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, RelBookAd entity) {
            statement.bindLong(1, entity.getBookADId());
            statement.bindLong(2, entity.getBookId());
            statement.bindLong(3, entity.getBookCId());
         }
      };
      this.__preparedStmtOfDeleteByBookId = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM rel_book_ad WHERE bookId=? AND bookCId=?";
         }
      };
   }

   @Override
   public List<Integer> findByBookId(int bookId, int bookCId) {
      String _sql = "SELECT bookADId FROM rel_book_ad WHERE bookId=? AND bookCId=?";
      // The query object comes from Room's pool and must be released, which the finally block
      // does. bookId binds to index 1 and bookCId to index 2.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
      int _argIndex = 1;
      _statement.bindLong(_argIndex, bookId);
      _argIndex = 2;
      _statement.bindLong(_argIndex, bookCId);
      this.__db.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

      List<Integer> _list;
      try {
         List<Integer> _result = new ArrayList<>(_cursor.getCount());

         while(_cursor.moveToNext()) {
            Integer _item;
            // A NULL bookADId becomes a null element rather than 0, so the returned list may hold
            // null.
            if (_cursor.isNull(0)) {
               _item = null;
            } else {
               _item = _cursor.getInt(0);
            }

            _result.add(_item);
         }

         _list = _result;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _list;
   }

   @Override
   public void deleteByBookId(int bookId, int bookCId) {
      this.__db.assertNotSuspendingTransaction();
      SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByBookId.acquire();
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, bookId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, bookCId);
      // Arguments are bound before the transaction starts. If executeUpdateDelete throws,
      // setTransactionSuccessful is skipped and endTransaction rolls the delete back, and the
      // shared statement is still released for the next call.
      this.__db.beginTransaction();

      try {
         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfDeleteByBookId.release(_stmt);
      }

   }

   @Override
   public void insertAll(List<RelBookAd> list) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      try {
         this.__insertionAdapterOfRelBookAd.insert(list);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }
}
