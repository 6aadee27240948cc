/*
 * Stores and reads OrgBean rows for a member through Room, implementing OrgDao. Rows are written
 * by one INSERT OR REPLACE adapter and removed by one shared delete statement, both made in the
 * constructor, while the two reads run pooled queries on memberId. findByMemberId returns every
 * row for the member; findEnabledByMemberId returns only the first row that also has enable=1, or
 * null. The column lists in the insert SQL, in bind and in both read methods must stay in step,
 * since each maps the same twelve columns by hand.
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

import com.bravano.vvportal.datasource.bean.OrgBean;

import java.util.ArrayList;
import java.util.List;

public final class OrgDaoImpl implements OrgDao {
   private final RoomDatabase __db;
   private final EntityInsertionAdapter<OrgBean> __insertionAdapterOfOrgBean;
   /**
    * Compiled once and reused by deleteByMemberId. Each use is bracketed by acquire and release.
    */
   private final SharedSQLiteStatement __preparedStmtOfDeleteByMemberId;

   public OrgDaoImpl(RoomDatabase __db) {
      super();
      this.__db = __db;
      this.__insertionAdapterOfOrgBean = new EntityInsertionAdapter<OrgBean>(__db) {
         @Override
         public String createQuery() {
            // OR REPLACE means a row that clashes with an existing key or unique constraint is
            // deleted and this one stored in its place. nullif sends an _id of 0 as NULL, so an
            // unset id is not stored as 0.
            return "INSERT OR REPLACE INTO `OrgBean` (`_id`,`orgId`,`orgIdf`,`orgName`,`enterpriseId`,`pageId`,`tabName`,`tabImage`,`tabSelectedImage`,`departmentStr`,`memberId`,`enable`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, OrgBean entity) {
            // Parameter indexes follow the column list above, from _id at 1 to enable at 12.
            // Shifting a column in the SQL without changing these binds writes values into the
            // wrong columns.
            statement.bindLong(1, entity.get_id());
            statement.bindLong(2, entity.getOrgId());
            // Each String field is checked first: a null is written as SQL NULL with bindNull, and
            // only non-null text goes through bindString.
            if (entity.getOrgIdf() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.getOrgIdf());
            }

            if (entity.getOrgName() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, entity.getOrgName());
            }

            statement.bindLong(5, entity.getEnterpriseId());
            statement.bindLong(6, entity.getPageId());
            if (entity.getTabName() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, entity.getTabName());
            }

            if (entity.getTabImage() == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, entity.getTabImage());
            }

            if (entity.getTabSelectedImage() == null) {
               statement.bindNull(9);
            } else {
               statement.bindString(9, entity.getTabSelectedImage());
            }

            if (entity.getDepartmentStr() == null) {
               statement.bindNull(10);
            } else {
               statement.bindString(10, entity.getDepartmentStr());
            }

            statement.bindLong(11, entity.getMemberId());
            // enable is stored as whatever int the bean holds. findEnabledByMemberId matches only
            // rows where it is exactly 1, so any other value, such as 2, counts as not enabled.
            statement.bindLong(12, entity.getEnable());
         }
      };
      this.__preparedStmtOfDeleteByMemberId = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM OrgBean WHERE memberId=?";
         }
      };
   }

   @Override
   public List<OrgBean> findByMemberId(int memberId) {
      // Matches every row for the member with no ORDER BY, so list order is whatever SQLite
      // returns. An unknown memberId yields an empty list, not null.
      String _sql = "SELECT * FROM OrgBean WHERE memberId=?";
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      _statement.bindLong(_argIndex, memberId);
      this.__db.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

      List<OrgBean> _list;
      try {
         // Indexes are looked up by name once, before the loop. A missing column throws
         // IllegalArgumentException instead of mapping wrong data.
         int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
         int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgId");
         int _cursorIndexOfOrgIdf = CursorUtil.getColumnIndexOrThrow(_cursor, "orgIdf");
         int _cursorIndexOfOrgName = CursorUtil.getColumnIndexOrThrow(_cursor, "orgName");
         int _cursorIndexOfEnterpriseId = CursorUtil.getColumnIndexOrThrow(_cursor, "enterpriseId");
         int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageId");
         int _cursorIndexOfTabName = CursorUtil.getColumnIndexOrThrow(_cursor, "tabName");
         int _cursorIndexOfTabImage = CursorUtil.getColumnIndexOrThrow(_cursor, "tabImage");
         int _cursorIndexOfTabSelectedImage = CursorUtil.getColumnIndexOrThrow(_cursor, "tabSelectedImage");
         int _cursorIndexOfDepartmentStr = CursorUtil.getColumnIndexOrThrow(_cursor, "departmentStr");
         int _cursorIndexOfMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "memberId");
         int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
         // Sized from the row count so the list does not need to grow while filling.
         List<OrgBean> _result = new ArrayList<>(_cursor.getCount());

         while(_cursor.moveToNext()) {
            int _tmpOrgId = _cursor.getInt(_cursorIndexOfOrgId);
            // getString returns null for a NULL column, so a null String written by bind comes
            // back as null.
            String _tmpOrgIdf = _cursor.getString(_cursorIndexOfOrgIdf);
            String _tmpOrgName = _cursor.getString(_cursorIndexOfOrgName);
            int _tmpEnterpriseId = _cursor.getInt(_cursorIndexOfEnterpriseId);
            int _tmpPageId = _cursor.getInt(_cursorIndexOfPageId);
            String _tmpTabName = _cursor.getString(_cursorIndexOfTabName);
            String _tmpTabImage = _cursor.getString(_cursorIndexOfTabImage);
            String _tmpTabSelectedImage = _cursor.getString(_cursorIndexOfTabSelectedImage);
            String _tmpDepartmentStr = _cursor.getString(_cursorIndexOfDepartmentStr);
            int _tmpMemberId = _cursor.getInt(_cursorIndexOfMemberId);
            int _tmpEnable = _cursor.getInt(_cursorIndexOfEnable);
            // _id is not a constructor argument, so it is set afterwards from the row.
            OrgBean _item = new OrgBean(_tmpOrgId, _tmpOrgIdf, _tmpOrgName, _tmpEnterpriseId, _tmpPageId, _tmpTabName, _tmpTabImage, _tmpTabSelectedImage, _tmpDepartmentStr, _tmpMemberId, _tmpEnable);
            _item.set_id(_cursor.getInt(_cursorIndexOfId));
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
   public void insertAll(List<OrgBean> list) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      // One transaction covers the whole list: if any row throws, none of the list's inserts are
      // kept.
      try {
         this.__insertionAdapterOfOrgBean.insert(list);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   @Override
   public OrgBean findEnabledByMemberId(int memberId) {
      // enable=1 is fixed in the SQL, so only the member id is bound.
      String _sql = "SELECT * FROM OrgBean WHERE memberId=? AND enable=1";
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      _statement.bindLong(_argIndex, memberId);
      this.__db.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

      OrgBean _result;
      try {
         int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
         int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgId");
         int _cursorIndexOfOrgIdf = CursorUtil.getColumnIndexOrThrow(_cursor, "orgIdf");
         int _cursorIndexOfOrgName = CursorUtil.getColumnIndexOrThrow(_cursor, "orgName");
         int _cursorIndexOfEnterpriseId = CursorUtil.getColumnIndexOrThrow(_cursor, "enterpriseId");
         int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageId");
         int _cursorIndexOfTabName = CursorUtil.getColumnIndexOrThrow(_cursor, "tabName");
         int _cursorIndexOfTabImage = CursorUtil.getColumnIndexOrThrow(_cursor, "tabImage");
         int _cursorIndexOfTabSelectedImage = CursorUtil.getColumnIndexOrThrow(_cursor, "tabSelectedImage");
         int _cursorIndexOfDepartmentStr = CursorUtil.getColumnIndexOrThrow(_cursor, "departmentStr");
         int _cursorIndexOfMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "memberId");
         int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
         OrgBean _found;
         // Only the first matching row is read. With no ORDER BY, which row that is depends on
         // SQLite when a member has several enabled rows; no match gives null.
         if (_cursor.moveToFirst()) {
            int _tmpOrgId = _cursor.getInt(_cursorIndexOfOrgId);
            String _tmpOrgIdf = _cursor.getString(_cursorIndexOfOrgIdf);
            String _tmpOrgName = _cursor.getString(_cursorIndexOfOrgName);
            int _tmpEnterpriseId = _cursor.getInt(_cursorIndexOfEnterpriseId);
            int _tmpPageId = _cursor.getInt(_cursorIndexOfPageId);
            String _tmpTabName = _cursor.getString(_cursorIndexOfTabName);
            String _tmpTabImage = _cursor.getString(_cursorIndexOfTabImage);
            String _tmpTabSelectedImage = _cursor.getString(_cursorIndexOfTabSelectedImage);
            String _tmpDepartmentStr = _cursor.getString(_cursorIndexOfDepartmentStr);
            int _tmpMemberId = _cursor.getInt(_cursorIndexOfMemberId);
            int _tmpEnable = _cursor.getInt(_cursorIndexOfEnable);
            OrgBean _item = new OrgBean(_tmpOrgId, _tmpOrgIdf, _tmpOrgName, _tmpEnterpriseId, _tmpPageId, _tmpTabName, _tmpTabImage, _tmpTabSelectedImage, _tmpDepartmentStr, _tmpMemberId, _tmpEnable);
            _item.set_id(_cursor.getInt(_cursorIndexOfId));
            _found = _item;
         } else {
            _found = null;
         }

         _result = _found;
      } finally {
         // The cursor and the pooled query are released even when mapping throws.
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   @Override
   public void deleteByMemberId(int memberId) {
      // Room's guard against running this blocking call inside a suspending transaction.
      this.__db.assertNotSuspendingTransaction();
      SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByMemberId.acquire();
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, memberId);
      // The statement is bound before the transaction starts. If executeUpdateDelete fails,
      // setTransactionSuccessful is skipped, so endTransaction rolls back and no OrgBean rows are
      // removed.
      this.__db.beginTransaction();

      try {
         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfDeleteByMemberId.release(_stmt);
      }

   }
}
