/*
 * Implements CourseCardDatabase for Room, creating nine course card tables: card and slide items,
 * item to group links, collected cards, card records, per-user item state, item groups, exam
 * collections and lesson stars. The four schema lists, createAllTables, dropAllTables, the
 * invalidation tracker and clearAllTables, name the same nine tables and must be edited together
 * with both hash strings. Each of the eight DAO getters builds its implementation once under this
 * object's lock and returns the cached object afterwards.
 */
package com.bravano.vvportal.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravano.vvportal.course.dao.CourseCardDao;
import com.bravano.vvportal.course.dao.CourseCardDao_Impl;
import com.bravano.vvportal.course.dao.CourseCardItemDao;
import com.bravano.vvportal.course.dao.CourseCardItemDaoImpl;
import com.bravano.vvportal.course.dao.CourseItemDao;
import com.bravano.vvportal.course.dao.CourseItemDaoImpl;
import com.bravano.vvportal.course.dao.CourseItemGroupDao;
import com.bravano.vvportal.course.dao.CourseItemGroupDao_Impl;
import com.bravano.vvportal.course.dao.CoursePptItemDao;
import com.bravano.vvportal.course.dao.CoursePptItemDaoImpl;
import com.bravano.vvportal.course.dao.ExamCollectDao;
import com.bravano.vvportal.course.dao.ExamCollectDaoImpl;
import com.bravano.vvportal.course.dao.LessonStarDao;
import com.bravano.vvportal.course.dao.LessonStarDaoImpl;
import com.bravano.vvportal.coursecard.data.db.CourseItemSyncDao;
import com.bravano.vvportal.coursecard.data.db.CourseItemSyncDao_Impl;

import java.util.HashMap;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CourseCardDatabase_Impl extends CourseCardDatabase {
  // Volatile so that the lock-free read in each getter sees a DAO only once it is fully
  // constructed.
  private volatile CourseCardItemDao _courseCardItemDao;

  private volatile CoursePptItemDao _coursePptItemDao;

  private volatile CourseItemDao _courseItemDao;

  private volatile CourseItemGroupDao _courseItemGroupDao;

  private volatile CourseCardDao _courseCardDao;

  private volatile CourseItemSyncDao _courseItemSyncDao;

  private volatile ExamCollectDao _examCollectDao;

  private volatile LessonStarDao _lessonStarDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; RoomOpenHelper runs createAllTables for a new file and checks the identity
    // hash otherwise.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Keyed by (libraryId, itemId); front and back status fields are NOT NULL integers, while
        // file paths and URLs may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_card_item` (`libraryId` INTEGER NOT NULL, `itemId` INTEGER NOT NULL, `itemName` TEXT, `itemIdentify` TEXT, `signIdf` TEXT, `positionStr` TEXT, `zipUrl` TEXT, `frontListenStatus` INTEGER NOT NULL, `frontRecordTime` INTEGER NOT NULL, `frontListenFile` TEXT, `backListenStatus` INTEGER NOT NULL, `backRecordTime` INTEGER NOT NULL, `backListenFile` TEXT, `front` INTEGER NOT NULL, `back` INTEGER NOT NULL, `ossPath` TEXT, PRIMARY KEY(`libraryId`, `itemId`))");
        // Uses the same (libraryId, itemId) key shape as course_card_item but is a separate table,
        // so one pair can have a row in both.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_ppt_item` (`libraryId` INTEGER NOT NULL, `itemId` INTEGER NOT NULL, `itemName` TEXT, `itemIdentify` TEXT, `signIdf` TEXT, `positionStr` TEXT, `zipUrl` TEXT, `thumbImg` TEXT, `subLibId` INTEGER NOT NULL, `paintStatus` INTEGER NOT NULL, `flowerStatus` INTEGER NOT NULL, `audioArrStr` TEXT, `videoArrStr` TEXT, `ossPath` TEXT, PRIMARY KEY(`libraryId`, `itemId`))");
        // The columns match CourseItemRef apart from _id versus id; only _id is unique, so
        // repeated (libraryId, groupId, itemId) links are allowed.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rel_course_item_group` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `libraryId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `itemId` INTEGER NOT NULL)");
        // Four-column key (bookId, userId, libraryId, itemId): a user can collect a given item
        // once per book, and time is not part of the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_card_collect` (`bookId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `itemId` INTEGER NOT NULL, `libraryId` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`bookId`, `userId`, `libraryId`, `itemId`))");
        // Keyed by id alone; cardId and courseId may repeat across rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_card_record` (`id` INTEGER NOT NULL, `cardId` INTEGER NOT NULL, `courseId` INTEGER NOT NULL, `cardName` TEXT, `updateTime` INTEGER NOT NULL, `baseUrl` TEXT, `headerName` TEXT, `footerName` TEXT, `indexName` TEXT, `zipUrlArrStr` TEXT, PRIMARY KEY(`id`))");
        // Key order is (courseId, userId, cardId, itemId), so one state per user per item on a
        // card; recordId is not part of the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_item` (`recordId` INTEGER NOT NULL, `cardId` INTEGER NOT NULL, `itemId` INTEGER NOT NULL, `courseId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `state` INTEGER NOT NULL, PRIMARY KEY(`courseId`, `userId`, `cardId`, `itemId`))");
        // One row per (bookId, groupId), which points at a single recordId and cardId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_item_group` (`bookId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `recordId` INTEGER NOT NULL, `cardId` INTEGER NOT NULL, PRIMARY KEY(`bookId`, `groupId`))");
        // One row per (bookId, userId) pair.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `exam_collect` (`bookId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `card` INTEGER NOT NULL, `test` INTEGER NOT NULL, `wrongTest` INTEGER NOT NULL, `testUrl` TEXT, `errUrl` TEXT, PRIMARY KEY(`bookId`, `userId`))");
        // The five-column key keeps a single starCount per user, book, exam, library and lesson
        // combination.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lesson_star` (`bookId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `examId` INTEGER NOT NULL, `libId` INTEGER NOT NULL, `lessonId` INTEGER NOT NULL, `starCount` INTEGER NOT NULL, PRIMARY KEY(`bookId`, `userId`, `examId`, `libId`, `lessonId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Must match both hash arguments passed to RoomOpenHelper below for the identity check on
        // open to succeed.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '26eb0bf3203845c9eabd74876a49d989')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops all nine data tables in creation order, then reports the destructive migration to
        // registered callbacks.
        _db.execSQL("DROP TABLE IF EXISTS `course_card_item`");
        _db.execSQL("DROP TABLE IF EXISTS `course_ppt_item`");
        _db.execSQL("DROP TABLE IF EXISTS `rel_course_item_group`");
        _db.execSQL("DROP TABLE IF EXISTS `course_card_collect`");
        _db.execSQL("DROP TABLE IF EXISTS `course_card_record`");
        _db.execSQL("DROP TABLE IF EXISTS `course_item`");
        _db.execSQL("DROP TABLE IF EXISTS `course_item_group`");
        _db.execSQL("DROP TABLE IF EXISTS `exam_collect`");
        _db.execSQL("DROP TABLE IF EXISTS `lesson_star`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the tracker initialized before callbacks run, so callbacks
        // can already query through this database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }
    }, "26eb0bf3203845c9eabd74876a49d989", "26eb0bf3203845c9eabd74876a49d989");
    // The file name is whatever the builder configuration supplied; this helper reports create and
    // open events to the RoomOpenHelper above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists the nine tables so that observed queries on any of them are invalidated when its rows
    // change.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "course_card_item","course_ppt_item","rel_course_item_group","course_card_collect","course_card_record","course_item","course_item_group","exam_collect","lesson_star");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the nine deletes, checkpoint and VACUUM block the caller.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `course_card_item`");
      _db.execSQL("DELETE FROM `course_ppt_item`");
      _db.execSQL("DELETE FROM `rel_course_item_group`");
      _db.execSQL("DELETE FROM `course_card_collect`");
      _db.execSQL("DELETE FROM `course_card_record`");
      _db.execSQL("DELETE FROM `course_item`");
      _db.execSQL("DELETE FROM `course_item_group`");
      _db.execSQL("DELETE FROM `exam_collect`");
      _db.execSQL("DELETE FROM `lesson_star`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint flushes the write-ahead log after the transaction ends; VACUUM is
      // skipped while an enclosing transaction remains open, since SQLite does not allow it there.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CourseCardItemDao courseCardItemDao() {
    // Returns the cached DAO without locking; on a miss, the re-check under the lock keeps racing
    // threads on one CourseCardItemDaoImpl.
    if (_courseCardItemDao != null) {
      return _courseCardItemDao;
    } else {
      synchronized(this) {
        if(_courseCardItemDao == null) {
          _courseCardItemDao = new CourseCardItemDaoImpl(this);
        }
        return _courseCardItemDao;
      }
    }
  }

  @Override
  public CoursePptItemDao coursePptItemDao() {
    // Same lazy, once-only creation for the slide item DAO.
    if (_coursePptItemDao != null) {
      return _coursePptItemDao;
    } else {
      synchronized(this) {
        if(_coursePptItemDao == null) {
          _coursePptItemDao = new CoursePptItemDaoImpl(this);
        }
        return _coursePptItemDao;
      }
    }
  }

  @Override
  public CourseItemDao courseItemDao() {
    // Same pattern for the course item DAO.
    if (_courseItemDao != null) {
      return _courseItemDao;
    } else {
      synchronized(this) {
        if(_courseItemDao == null) {
          _courseItemDao = new CourseItemDaoImpl(this);
        }
        return _courseItemDao;
      }
    }
  }

  @Override
  public CourseItemGroupDao courseItemGroupDao() {
    // Same pattern, here building a CourseItemGroupDao_Impl.
    if (_courseItemGroupDao != null) {
      return _courseItemGroupDao;
    } else {
      synchronized(this) {
        if(_courseItemGroupDao == null) {
          _courseItemGroupDao = new CourseItemGroupDao_Impl(this);
        }
        return _courseItemGroupDao;
      }
    }
  }

  @Override
  public CourseCardDao courseCardDao() {
    // Same pattern, here building a CourseCardDao_Impl.
    if (_courseCardDao != null) {
      return _courseCardDao;
    } else {
      synchronized(this) {
        if(_courseCardDao == null) {
          _courseCardDao = new CourseCardDao_Impl(this);
        }
        return _courseCardDao;
      }
    }
  }

  @Override
  public CourseItemSyncDao courseItemSyncDao() {
    // Same pattern for the sync DAO, built with this database.
    if (_courseItemSyncDao != null) {
      return _courseItemSyncDao;
    } else {
      synchronized(this) {
        if(_courseItemSyncDao == null) {
          _courseItemSyncDao = new CourseItemSyncDao_Impl(this);
        }
        return _courseItemSyncDao;
      }
    }
  }

  @Override
  public ExamCollectDao examCollectDao() {
    // Same pattern for the exam collect DAO.
    if (_examCollectDao != null) {
      return _examCollectDao;
    } else {
      synchronized(this) {
        if(_examCollectDao == null) {
          _examCollectDao = new ExamCollectDaoImpl(this);
        }
        return _examCollectDao;
      }
    }
  }

  @Override
  public LessonStarDao lessonStarDao() {
    // Last getter; like the others, it locks on this database, so first calls to different getters
    // wait on one another.
    if (_lessonStarDao != null) {
      return _lessonStarDao;
    } else {
      synchronized(this) {
        if(_lessonStarDao == null) {
          _lessonStarDao = new LessonStarDaoImpl(this);
        }
        return _lessonStarDao;
      }
    }
  }
}
