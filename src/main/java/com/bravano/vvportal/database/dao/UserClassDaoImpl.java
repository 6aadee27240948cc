/*
 * Implements UserClassDao with Room over rel_user_class, where each row links a userId to a
 * classroomId. The read and the delete are keyed by userId alone: findByUserId lists the user's
 * links and deleteByUserId removes them all, while insertAll adds a batch. Delete and insert are
 * separate transactions, so calling one then the other replaces a user's links in two steps, not
 * one atomic step.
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

import com.bravano.vvportal.model2.RelUserClass;

import java.util.ArrayList;
import java.util.List;

public final class UserClassDaoImpl implements UserClassDao {
   private final RoomDatabase __db;
   private final EntityInsertionAdapter<RelUserClass> __insertionAdapterOfRelUserClass;
   private final SharedSQLiteStatement __preparedStmtOfDeleteByUserId;

   public UserClassDaoImpl(RoomDatabase __db) {
      super();
      this.__db = __db;
      this.__insertionAdapterOfRelUserClass = new EntityInsertionAdapter<RelUserClass>(__db) {
         @Override
         public String createQuery() {
            // nullif sends an unset _id of 0 as NULL. OR IGNORE then skips any row that clashes
            // with an existing key or unique constraint instead of failing the batch.
            return "INSERT OR IGNORE INTO `rel_user_class` (`_id`,`userId`,`classroomId`) VALUES (nullif(?, 0),?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, RelUserClass entity) {
            statement.bindLong(1, entity._id);
            statement.bindLong(2, entity.userId);
            statement.bindLong(3, entity.classroomId);
         }
      };
      this.__preparedStmtOfDeleteByUserId = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM rel_user_class WHERE userId = ?";
         }
      };
   }

   @Override
   public List<RelUserClass> findByUserId(int userId) {
      String _sql = "SELECT * FROM rel_user_class WHERE userId = ?";
      // A pooled query with one argument, released in finally after the cursor is closed.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      _statement.bindLong(_argIndex, userId);
      this.__db.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

      List<RelUserClass> _list;
      try {
         // Column indexes are found by name once. _id is set after construction because
         // RelUserClass takes only userId and classroomId.
         int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
         int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         int _cursorIndexOfClassroomId = CursorUtil.getColumnIndexOrThrow(_cursor, "classroomId");
         // Presized from the row count. A user with no links gives an empty list, never null.
         List<RelUserClass> _result = new ArrayList<>(_cursor.getCount());

         while(_cursor.moveToNext()) {
            int _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            int _tmpClassroomId = _cursor.getInt(_cursorIndexOfClassroomId);
            RelUserClass _item = new RelUserClass(_tmpUserId, _tmpClassroomId);
            _item._id = _cursor.getInt(_cursorIndexOfId);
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
   public void deleteByUserId(int userId) {
      this.__db.assertNotSuspendingTransaction();
      SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByUserId.acquire();
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, userId);
      // If executeUpdateDelete throws, the transaction rolls back and the shared statement is
      // still released in finally.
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
   public void insertAll(List<RelUserClass> list) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      // The whole list shares one transaction, so one failing row undoes the inserts before it.
      try {
         this.__insertionAdapterOfRelUserClass.insert(list);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }
}
