/*
 * Implements UserClassBookDao with Room over rel_user_class_book, where each row gives the
 * classroomId a user has for one book from one bookCompanyId. Single rows are written by an INSERT
 * OR REPLACE adapter and looked up or deleted by the userId, bookId and bookCompanyId triple.
 * deleteByUserId clears every row for a user. The adapter and both delete statements are made once
 * in the constructor and reused, and each write is its own transaction.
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

import com.bravano.vvportal.model2.RelUserClassBook;

public final class UserClassBookDaoImpl implements UserClassBookDao {
   private final RoomDatabase __db;
   private final EntityInsertionAdapter<RelUserClassBook> __insertionAdapterOfRelUserClassBook;
   /**
    * Filters on userId, bookId and bookCompanyId together, and serves
    * deleteByUserAndBookAndCompany.
    */
   private final SharedSQLiteStatement __preparedStmtOfDeleteByBookId;
   private final SharedSQLiteStatement __preparedStmtOfDeleteByUserId;

   public UserClassBookDaoImpl(RoomDatabase __db) {
      super();
      this.__db = __db;
      this.__insertionAdapterOfRelUserClassBook = new EntityInsertionAdapter<RelUserClassBook>(__db) {
         @Override
         public String createQuery() {
            // There is no _id column here. A row that clashes with an existing key or unique
            // constraint is deleted and replaced by this one, rather than the insert failing.
            return "INSERT OR REPLACE INTO `rel_user_class_book` (`userId`,`bookId`,`bookCompanyId`,`classroomId`) VALUES (?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, RelUserClassBook entity) {
            statement.bindLong(1, entity.userId);
            statement.bindLong(2, entity.bookId);
            statement.bindLong(3, entity.bookCompanyId);
            statement.bindLong(4, entity.classroomId);
         }
      };
      this.__preparedStmtOfDeleteByBookId = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM rel_user_class_book WHERE userId = ? AND bookId = ? AND bookCompanyId = ?";
         }
      };
      this.__preparedStmtOfDeleteByUserId = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM rel_user_class_book WHERE userId = ?";
         }
      };
   }

   @Override
   public void deleteByUserId(int userId) {
      this.__db.assertNotSuspendingTransaction();
      SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByUserId.acquire();
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, userId);
      // Binding happens before the transaction. On failure, endTransaction rolls back and the
      // statement is still released.
      this.__db.beginTransaction();

      try {
         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfDeleteByUserId.release(_stmt);
      }

   }

   @Override
   public void insert(RelUserClassBook item) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      try {
         // Writes one row. If it throws, setTransactionSuccessful is skipped, so nothing is
         // committed.
         this.__insertionAdapterOfRelUserClassBook.insert(item);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   @Override
   public RelUserClassBook findByUserAndBookAndCompany(int userId, int bookId, int bookCompanyId) {
      // The three placeholders take userId, bookId and bookCompanyId in that order, matching bind
      // indexes 1 to 3 below.
      String _sql = "SELECT * FROM rel_user_class_book WHERE userId = ? AND bookId = ? AND bookCompanyId = ?";
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
      int _argIndex = 1;
      _statement.bindLong(_argIndex, userId);
      _argIndex = 2;
      _statement.bindLong(_argIndex, bookId);
      _argIndex = 3;
      _statement.bindLong(_argIndex, bookCompanyId);
      this.__db.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

      RelUserClassBook _result;
      try {
         int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
         int _cursorIndexOfBookCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookCompanyId");
         int _cursorIndexOfClassroomId = CursorUtil.getColumnIndexOrThrow(_cursor, "classroomId");
         RelUserClassBook _found;
         // Only the first row is read, and no match gives null. If several rows share the triple,
         // the query has no ORDER BY, so which one comes first is up to SQLite.
         if (_cursor.moveToFirst()) {
            int _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            int _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
            int _tmpBookCompanyId = _cursor.getInt(_cursorIndexOfBookCompanyId);
            int _tmpClassroomId = _cursor.getInt(_cursorIndexOfClassroomId);
            // All four values go through the constructor, since this entity has no separately set
            // _id.
            _found = new RelUserClassBook(_tmpUserId, _tmpBookId, _tmpBookCompanyId, _tmpClassroomId);
         } else {
            _found = null;
         }

         _result = _found;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   @Override
   public void deleteByUserAndBookAndCompany(int userId, int bookId, int bookCompanyId) {
      this.__db.assertNotSuspendingTransaction();
      // Binds userId to 1, bookId to 2 and bookCompanyId to 3, matching the statement's
      // three-column filter.
      SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByBookId.acquire();
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, userId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, bookId);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, bookCompanyId);
      this.__db.beginTransaction();

      try {
         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         // Released after endTransaction, so the statement is free for the next caller even if the
         // delete threw.
         this.__preparedStmtOfDeleteByBookId.release(_stmt);
      }

   }
}
