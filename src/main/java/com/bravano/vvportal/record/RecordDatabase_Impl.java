/*
 * Room-style implementation of RecordDatabase that defines three tables, lesson_count,
 * study_record and book_record, and hands their schema to Room's open helper. createOpenHelper
 * supplies the callbacks Room runs when the file is created, wiped or opened.
 * createInvalidationTracker lists the tables whose changes observers can watch. clearAllTables
 * empties all three, and lessonCountDao lazily builds one shared DAO. RecordIntentService reads
 * and writes study_record with raw SQL.
 */
package com.bravano.vvportal.record;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecordDatabase_Impl extends RecordDatabase {
  private volatile LessonCountDao _lessonCountDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. The two equal hash arguments are the identity hash and the legacy hash,
    // which RoomOpenHelper compares with room_master_table when it opens an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lesson_count` (`memberId` INTEGER NOT NULL, `courseId` INTEGER NOT NULL, `lessonCount` INTEGER NOT NULL, PRIMARY KEY(`memberId`, `courseId`))");
        // uploaded defaults to 0, so a new study record counts as unsent until RecordIntentService
        // sets it to 1.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `study_record` (`courseId` INTEGER NOT NULL, `lessonId` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `total` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`courseId`, `lessonId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `book_record` (`memberId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `openTime` INTEGER NOT NULL, PRIMARY KEY(`memberId`, `bookId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash so that a later open can detect a changed schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ce32d077e2399f8d4ad5ea5cb411f382')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when Room discards the tables for a destructive migration, and registered callbacks
        // are told only after the tables are gone.
        _db.execSQL("DROP TABLE IF EXISTS `lesson_count`");
        _db.execSQL("DROP TABLE IF EXISTS `study_record`");
        _db.execSQL("DROP TABLE IF EXISTS `book_record`");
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
        // The handle is stored and the invalidation tracker started before the user callbacks run,
        // so a callback that queries finds both ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }
    }, "ce32d077e2399f8d4ad5ea5cb411f382", "ce32d077e2399f8d4ad5ea5cb411f382");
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
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "lesson_count","study_record","book_record");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `lesson_count`");
      _db.execSQL("DELETE FROM `study_record`");
      _db.execSQL("DELETE FROM `book_record`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint runs, then VACUUM. VACUUM runs only when
      // no outer transaction is still open, because SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LessonCountDao lessonCountDao() {
    // The volatile field lets the common path skip the lock, and the second check inside the lock
    // keeps two threads from building two DAOs.
    if (_lessonCountDao != null) {
      return _lessonCountDao;
    } else {
      synchronized(this) {
        if(_lessonCountDao == null) {
          _lessonCountDao = new LessonCountDao_Impl(this);
        }
        return _lessonCountDao;
      }
    }
  }
}
