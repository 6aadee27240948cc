/*
 * Concrete Room database behind StatisticDatabase. Its open helper creates nine statistics tables
 * plus Room's master table on first open, drops them on destructive migration, and forwards
 * lifecycle events to any registered callbacks. An invalidation tracker watches the same nine
 * tables, clearAllTables empties them in one transaction, and each DAO getter builds its
 * implementation once and then returns the cached one. Table columns, the identity hash and the
 * DAO classes must change together, because Room checks the stored hash when it opens the file.
 */
package com.bravano.vvportal.statistic.cache;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StatisticDatabase_Impl extends StatisticDatabase {
  // Each DAO is created on first request; volatile lets the unlocked null check in the getters see
  // a fully built object.
  private volatile AddShelfDao _addShelfDao;

  private volatile BookmarkDao _bookmarkDao;

  private volatile ClickAudioDao _clickAudioDao;

  private volatile ClickLinkDao _clickLinkDao;

  private volatile ClickVideoDao _clickVideoDao;

  private volatile MicroLibSearchDao _microLibSearchDao;

  private volatile OpenCloseBookDao _openCloseBookDao;

  private volatile SetTokenDao _setTokenDao;

  private volatile WakeSleepDao _wakeSleepDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. The same identity hash is given as both the current and the legacy hash,
    // and it is the value createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every table shares an autoincrement _id and the openAppId, userId, userType, oldVerName
        // and actTime columns; the rest follow each record type, as bookType, tct and the target
        // columns here match AddShelfRecord's fields. Primitive fields map to NOT NULL INTEGER
        // columns and strings to nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `add_shelf` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `bookType` INTEGER NOT NULL, `tct` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `targetType` INTEGER NOT NULL, `targetId` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmark` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookViewNo` INTEGER NOT NULL, `pageNo` INTEGER NOT NULL, `status` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `click_audio` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookViewNo` INTEGER NOT NULL, `pageNo` INTEGER NOT NULL, `mediaId` INTEGER NOT NULL, `itemType` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `click_link` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookViewNo` INTEGER NOT NULL, `pageNo` INTEGER NOT NULL, `linkId` INTEGER NOT NULL)");
        // click_video has the same columns as click_audio; StatisticService fills it through
        // ClickVideo and uploads it under the click_video key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `click_video` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookViewNo` INTEGER NOT NULL, `pageNo` INTEGER NOT NULL, `mediaId` INTEGER NOT NULL, `itemType` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `micro_lib_search` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookViewNo` INTEGER NOT NULL, `isPurchase` INTEGER NOT NULL, `keyword` TEXT, `adv` INTEGER NOT NULL, `advType` TEXT, `searchScope` TEXT, `pageNo` INTEGER NOT NULL, `pageCount` INTEGER NOT NULL, `componentId` INTEGER NOT NULL)");
        // The open and close rows that StatisticService writes land here, and their column names
        // become the JSON keys through the matching public fields.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `open_close_book` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `actionPageNo` INTEGER NOT NULL, `bookViewNo` INTEGER NOT NULL, `isPurchase` INTEGER NOT NULL, `openOrClose` INTEGER NOT NULL, `bot` INTEGER NOT NULL, `tt` INTEGER NOT NULL, `tct` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `set_token` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `ntk` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `wake_sleep` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `openOrClose` INTEGER NOT NULL)");
        // The master table keeps a single row under a fixed id, and INSERT OR REPLACE holds it at
        // one row; Room compares the stored hash with the expected one on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b3d3f9bfa4b20d04ffcdd2811865c7b5')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the nine data tables are dropped; room_master_table stays in place.
        _db.execSQL("DROP TABLE IF EXISTS `add_shelf`");
        _db.execSQL("DROP TABLE IF EXISTS `bookmark`");
        _db.execSQL("DROP TABLE IF EXISTS `click_audio`");
        _db.execSQL("DROP TABLE IF EXISTS `click_link`");
        _db.execSQL("DROP TABLE IF EXISTS `click_video`");
        _db.execSQL("DROP TABLE IF EXISTS `micro_lib_search`");
        _db.execSQL("DROP TABLE IF EXISTS `open_close_book`");
        _db.execSQL("DROP TABLE IF EXISTS `set_token`");
        _db.execSQL("DROP TABLE IF EXISTS `wake_sleep`");
        // mCallbacks is null when no callbacks were registered on the builder, so it is checked
        // before each loop.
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
        // mDatabase must be set before the invalidation tracker is initialized, and both must
        // happen before the callbacks run, so the callbacks see a working database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }
    }, "b3d3f9bfa4b20d04ffcdd2811865c7b5", "b3d3f9bfa4b20d04ffcdd2811865c7b5");
    // The file name comes from the configuration; it is statistic_cache.db when the database is
    // built through StatisticDatabase.getInstance.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides which SQLite helper implementation opens the
    // file.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps are empty. The tracker watches exactly the
    // nine table names listed, and a new table has to be added here before observers see its
    // changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "add_shelf","bookmark","click_audio","click_link","click_video","micro_lib_search","open_close_book","set_token","wake_sleep");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries were allowed on the
    // builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All nine deletes share one transaction, so a failure leaves every table as it was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `add_shelf`");
      _db.execSQL("DELETE FROM `bookmark`");
      _db.execSQL("DELETE FROM `click_audio`");
      _db.execSQL("DELETE FROM `click_link`");
      _db.execSQL("DELETE FROM `click_video`");
      _db.execSQL("DELETE FROM `micro_lib_search`");
      _db.execSQL("DELETE FROM `open_close_book`");
      _db.execSQL("DELETE FROM `set_token`");
      _db.execSQL("DELETE FROM `wake_sleep`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so that a failed delete rolls back. The WAL checkpoint and
      // VACUUM then shrink the file, and VACUUM runs only outside a transaction because SQLite
      // rejects it inside one.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AddShelfDao addShelfDao() {
    // Once the DAO exists this returns it without locking. Otherwise it locks on this and checks
    // again, so two threads cannot create two instances; every getter below follows the same
    // pattern.
    if (_addShelfDao != null) {
      return _addShelfDao;
    } else {
      synchronized(this) {
        if(_addShelfDao == null) {
          _addShelfDao = new AddShelfDaoImpl(this);
        }
        return _addShelfDao;
      }
    }
  }

  @Override
  public BookmarkDao bookmarkDao() {
    if (_bookmarkDao != null) {
      return _bookmarkDao;
    } else {
      synchronized(this) {
        if(_bookmarkDao == null) {
          _bookmarkDao = new BookmarkDaoImpl(this);
        }
        return _bookmarkDao;
      }
    }
  }

  @Override
  public ClickAudioDao clickAudioDao() {
    if (_clickAudioDao != null) {
      return _clickAudioDao;
    } else {
      synchronized(this) {
        if(_clickAudioDao == null) {
          _clickAudioDao = new ClickAudioDaoImpl(this);
        }
        return _clickAudioDao;
      }
    }
  }

  @Override
  public ClickLinkDao clickLinkDao() {
    if (_clickLinkDao != null) {
      return _clickLinkDao;
    } else {
      synchronized(this) {
        if(_clickLinkDao == null) {
          _clickLinkDao = new ClickLinkDaoImpl(this);
        }
        return _clickLinkDao;
      }
    }
  }

  @Override
  public ClickVideoDao clickVideoDao() {
    // StatisticService.send uses this DAO on the database executor thread for insert, getAll and
    // clear.
    if (_clickVideoDao != null) {
      return _clickVideoDao;
    } else {
      synchronized(this) {
        if(_clickVideoDao == null) {
          _clickVideoDao = new ClickVideoDaoImpl(this);
        }
        return _clickVideoDao;
      }
    }
  }

  @Override
  public MicroLibSearchDao microLibSearchDao() {
    if (_microLibSearchDao != null) {
      return _microLibSearchDao;
    } else {
      synchronized(this) {
        if(_microLibSearchDao == null) {
          _microLibSearchDao = new MicroLibSearchDaoImpl(this);
        }
        return _microLibSearchDao;
      }
    }
  }

  @Override
  public OpenCloseBookDao openCloseBookDao() {
    // Every StatisticService call goes through this DAO, for inserts as well as for the read-all
    // and clear around each upload.
    if (_openCloseBookDao != null) {
      return _openCloseBookDao;
    } else {
      synchronized(this) {
        if(_openCloseBookDao == null) {
          _openCloseBookDao = new OpenCloseBookDaoImpl(this);
        }
        return _openCloseBookDao;
      }
    }
  }

  @Override
  public SetTokenDao setTokenDao() {
    if (_setTokenDao != null) {
      return _setTokenDao;
    } else {
      synchronized(this) {
        if(_setTokenDao == null) {
          _setTokenDao = new SetTokenDaoImpl(this);
        }
        return _setTokenDao;
      }
    }
  }

  @Override
  public WakeSleepDao wakeSleepDao() {
    if (_wakeSleepDao != null) {
      return _wakeSleepDao;
    } else {
      synchronized(this) {
        if(_wakeSleepDao == null) {
          _wakeSleepDao = new WakeSleepDaoImpl(this);
        }
        return _wakeSleepDao;
      }
    }
  }
}
