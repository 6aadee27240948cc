/*
 * Writes and clears CourseItemRef rows in the rel_course_item_group table through Room. A prepared
 * insertion adapter upserts a whole list, and a shared delete statement removes every row for one
 * group and library pair. Each operation runs on the calling thread inside its own transaction,
 * after asserting that no suspending transaction is active.
 */
package com.bravano.vvportal.course.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.coursecard.data.db.CourseItemRef;

import java.util.List;

public final class CourseItemDaoImpl implements CourseItemDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<CourseItemRef> insertionAdapter;

  private final SharedSQLiteStatement deleteAdapter;

  public CourseItemDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<CourseItemRef>(database) {
      @Override
      public String createQuery() {
        // nullif binds an id of 0 as NULL, and OR REPLACE makes a row whose key conflicts be
        // overwritten instead of failing the insert.
        return "INSERT OR REPLACE INTO `rel_course_item_group` (`_id`,`libraryId`,`groupId`,`itemId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseItemRef value) {
        // The bind indexes must follow the column order in the query: _id, libraryId, groupId,
        // itemId.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.libraryId);
        stmt.bindLong(3, value.groupId);
        stmt.bindLong(4, value.itemId);
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Parameter 1 is groupId and parameter 2 is libraryId, the same order in which
        // deleteByGroupAndLibrary binds them.
        final String _query = "DELETE FROM rel_course_item_group WHERE groupId = ? AND libraryId = ?";
        return _query;
      }
    };
  }

  @Override
  public void deleteByGroupAndLibrary(int groupId, int libraryId) {
    this.database.assertNotSuspendingTransaction();
    // The statement is shared, so it is released in the finally block to hand it back even when
    // the update throws.
    final SupportSQLiteStatement _stmt = deleteAdapter.acquire();
    _stmt.bindLong(1, groupId);
    _stmt.bindLong(2, libraryId);
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      // If setTransactionSuccessful was not reached, endTransaction rolls the delete back.
      this.database.endTransaction();
      deleteAdapter.release(_stmt);
    }
  }

  @Override
  public void insertAll(List<CourseItemRef> list) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The whole list goes in one transaction, so one failing row rolls back every row inserted
      // before it.
      this.insertionAdapter.insert(list);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }
}
