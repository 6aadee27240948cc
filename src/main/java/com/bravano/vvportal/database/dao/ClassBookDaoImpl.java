/*
 * Implements ClassBookDao with Room over the rel_class_book table, which links a classroom to a
 * book and its bookCompanyId. Reads map each row back to a RelClassBook and set _id after
 * construction, because the constructor does not take it. Inserts go through one adapter made in
 * the constructor. The multi-id delete builds its SQL on each call, because its placeholder count
 * depends on the list size. Each write runs in its own transaction.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.model2.RelClassBook;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ClassBookDaoImpl implements ClassBookDao {
   private final RoomDatabase __db;
   private final EntityInsertionAdapter<RelClassBook> __insertionAdapterOfRelClassBook;

   public ClassBookDaoImpl(RoomDatabase __db) {
      super();
      this.__db = __db;
      this.__insertionAdapterOfRelClassBook = new EntityInsertionAdapter<RelClassBook>(__db) {
         @Override
         public String createQuery() {
            // nullif turns an _id of 0 into NULL, so an entity whose _id was never set is not
            // stored under key 0. OR IGNORE then skips rows that clash with an existing key or
            // unique constraint.
            return "INSERT OR IGNORE INTO `rel_class_book` (`_id`,`classroomId`,`bookId`,`bookCompanyId`) VALUES (nullif(?, 0),?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, RelClassBook entity) {
            statement.bindLong(1, entity._id);
            statement.bindLong(2, entity.classroomId);
            statement.bindLong(3, entity.bookId);
            statement.bindLong(4, entity.bookCompanyId);
         }
      };
   }

   @Override
   public List<RelClassBook> findByClassroomId(int classroomId) {
      String _sql = "SELECT * FROM rel_class_book WHERE classroomId  = ?";
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      _statement.bindLong(_argIndex, classroomId);
      this.__db.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

      List<RelClassBook> _list;
      try {
         // Column positions are looked up by name once, before the loop, so the mapping does not
         // depend on the table's column order. A missing column throws here instead of reading
         // wrong data.
         int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
         int _cursorIndexOfClassroomId = CursorUtil.getColumnIndexOrThrow(_cursor, "classroomId");
         int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
         int _cursorIndexOfBookCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookCompanyId");
         List<RelClassBook> _result = new ArrayList<>(_cursor.getCount());

         while(_cursor.moveToNext()) {
            int _tmpClassroomId = _cursor.getInt(_cursorIndexOfClassroomId);
            int _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
            int _tmpBookCompanyId = _cursor.getInt(_cursorIndexOfBookCompanyId);
            RelClassBook _item = new RelClassBook(_tmpClassroomId, _tmpBookId, _tmpBookCompanyId);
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
   public void deleteByClassroomIds(List<Integer> ids) {
      this.__db.assertNotSuspendingTransaction();
      // For example, ids [4, 9] yields "DELETE FROM rel_class_book WHERE classroomId in (?,?)",
      // with 4 bound at index 1 and 9 at index 2. An empty list gives "in ()", which SQLite
      // accepts and which matches no row.
      StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      _stringBuilder.append("DELETE FROM rel_class_book WHERE classroomId in (");
      StringUtil.appendPlaceholders(_stringBuilder, ids.size());
      _stringBuilder.append(")");
      String _sql = _stringBuilder.toString();
      SupportSQLiteStatement _stmt = this.__db.compileStatement(_sql);
      int _argIndex = 1;
      Iterator<Integer> _iterator = ids.iterator();

      while(_iterator.hasNext()) {
         Integer _item = _iterator.next();
         // A null id is bound as SQL NULL. Since classroomId in (NULL) is never true, that entry
         // removes nothing.
         if (_item == null) {
            _stmt.bindNull(_argIndex);
         } else {
            _stmt.bindLong(_argIndex, _item.intValue());
         }

         ++_argIndex;
      }

      this.__db.beginTransaction();

      try {
         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   @Override
   public void insertAll(List<RelClassBook> list) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      try {
         this.__insertionAdapterOfRelClassBook.insert(list);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }
}
