/*
 * Implements CourseExpandTemplateRelationDao with Room over rel_course_expand_template, whose rows
 * tie a templateId to a bookId and classroomId. templateIds and deleteByBookAndClassroom use the
 * same bookId plus classroomId filter, so a delete removes exactly the rows templateIds would
 * return. The insert adapter and the delete statement are built once in the constructor and
 * reused, and each write runs in its own transaction.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.course.coursecard.RelCourseExpandTemplate;

import java.util.ArrayList;
import java.util.List;

public final class CourseExpandTemplateRelationDaoImpl implements CourseExpandTemplateRelationDao {
   private final RoomDatabase __db;
   private final EntityInsertionAdapter<RelCourseExpandTemplate> __insertionAdapterOfRelCourseExpandTemplate;
   private final SharedSQLiteStatement __preparedStmtOfDeleteByBookAndClassroom;

   public CourseExpandTemplateRelationDaoImpl(RoomDatabase __db) {
      super();
      this.__db = __db;
      this.__insertionAdapterOfRelCourseExpandTemplate = new EntityInsertionAdapter<RelCourseExpandTemplate>(__db) {
         @Override
         public String createQuery() {
            // Unlike the OR IGNORE inserts in the other tables, OR REPLACE deletes a row that
            // clashes with a unique or primary key and stores the new one. nullif sends an unset
            // _id of 0 as NULL.
            return "INSERT OR REPLACE INTO `rel_course_expand_template` (`_id`,`bookId`,`classroomId`,`templateId`) VALUES (nullif(?, 0),?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, RelCourseExpandTemplate entity) {
            statement.bindLong(1, entity._id);
            statement.bindLong(2, entity.bookId);
            statement.bindLong(3, entity.classroomId);
            statement.bindLong(4, entity.templateId);
         }
      };
      this.__preparedStmtOfDeleteByBookAndClassroom = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM rel_course_expand_template WHERE bookId = ? AND classroomId = ?";
         }
      };
   }

   @Override
   public void deleteByBookAndClassroom(int bookId, int classroomId) {
      this.__db.assertNotSuspendingTransaction();
      // The shared statement is compiled once and handed out here. bookId goes to index 1 and
      // classroomId to index 2, matching the order in its SQL.
      SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByBookAndClassroom.acquire();
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, bookId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, classroomId);
      this.__db.beginTransaction();

      try {
         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         // endTransaction rolls back unless setTransactionSuccessful ran, and the statement is
         // released either way so the next call can reuse it.
         this.__db.endTransaction();
         this.__preparedStmtOfDeleteByBookAndClassroom.release(_stmt);
      }

   }

   @Override
   public void insertAll(List<RelCourseExpandTemplate> list) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      try {
         this.__insertionAdapterOfRelCourseExpandTemplate.insert(list);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   @Override
   public List<Integer> templateIds(int bookId, int classroomId) {
      String _sql = "SELECT templateId FROM rel_course_expand_template WHERE bookId = ? AND classroomId = ?";
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
      int _argIndex = 1;
      _statement.bindLong(_argIndex, bookId);
      _argIndex = 2;
      _statement.bindLong(_argIndex, classroomId);
      this.__db.assertNotSuspendingTransaction();
      // Passing false tells Room not to copy the cursor into memory. The cursor is closed and the
      // pooled query released in finally, even if reading fails.
      Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

      List<Integer> _list;
      try {
         List<Integer> _result = new ArrayList<>(_cursor.getCount());

         while(_cursor.moveToNext()) {
            Integer _item;
            // A NULL templateId is kept as a null entry, so the returned list may contain null.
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
}
