/*
 * Concrete Room database behind DatabaseDictMain. createOpenHelper wires a RoomOpenHelper whose
 * delegate creates the five tables plus Room's master table on first open, drops them on a
 * destructive migration, and runs registered callbacks on create and open. The invalidation
 * tracker watches the same five tables, and clearAllTables empties them in one transaction. Each
 * DAO getter builds its implementation once under a lock and caches it.
 */
package com.bravano.vvportal.dict.main.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravano.vvportal.dict.main.data.dao.DictBookDao;
import com.bravano.vvportal.dict.main.data.dao.DictBookDaoImpl;
import com.bravano.vvportal.dict.main.data.dao.DictFavDao;
import com.bravano.vvportal.dict.main.data.dao.DictFavDaoImpl;
import com.bravano.vvportal.dict.main.data.dao.HotWordDao;
import com.bravano.vvportal.dict.main.data.dao.HotWordDaoImpl;
import com.bravano.vvportal.dict.main.data.dao.SearchHistoryDao;
import com.bravano.vvportal.dict.main.data.dao.SearchHistoryDaoImpl;
import com.bravano.vvportal.dict.main.data.dao.ServerTimeOffsetDao;
import com.bravano.vvportal.dict.main.data.dao.ServerTimeOffsetDaoImpl;

import java.util.HashMap;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DatabaseDictMain_Impl extends DatabaseDictMain {
  // Cached DAO instances, null until first requested and volatile for the double-checked setup in
  // the getters.
  private volatile HotWordDao _hotWordDao;

  private volatile SearchHistoryDao _searchHistoryDao;

  private volatile DictFavDao _dictFavDao;

  private volatile DictBookDao _dictBookDao;

  private volatile ServerTimeOffsetDao _serverTimeOffsetDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The schema version is 1. The delegate and the two identity hash strings passed after it let
    // RoomOpenHelper check on open that the hash stored in the file matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // HotWord and SearchHistory are keyed by indexXId alone, so a second row with the same
        // indexXId conflicts with the first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HotWord` (`indexXId` INTEGER NOT NULL, `showWordValue` TEXT, `offsetXId` INTEGER NOT NULL, `entryXId` INTEGER NOT NULL, `refId` TEXT, PRIMARY KEY(`indexXId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SearchHistory` (`indexXId` INTEGER NOT NULL, `wordValue` TEXT, `showWordValue` TEXT, `translationValue` TEXT, `type` INTEGER NOT NULL, `offsetXId` INTEGER NOT NULL, `entryXId` INTEGER NOT NULL, `refId` TEXT, `prtId` TEXT, `time` INTEGER NOT NULL, PRIMARY KEY(`indexXId`))");
        // DictFavBean gets its XId from SQLite AUTOINCREMENT, so ids are not reused after deletes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DictFavBean` (`XId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `modeName` TEXT, `paramEId` TEXT, `paramType` TEXT, `paramHwArr` TEXT, `paramNameArr` TEXT, `paramXmlPath` TEXT, `paramTxt1` TEXT, `paramTxt2` TEXT, `paramTxt3` TEXT, `prmCollectionId` TEXT, `prmCollectionXmlTree` TEXT, `favTime` INTEGER NOT NULL)");
        // DictBook is keyed by bookId, and periodAuthorized is stored as an INTEGER to hold the
        // boolean field of DictBook.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DictBook` (`companyId` INTEGER NOT NULL, `companyIdentifier` TEXT, `bookId` INTEGER NOT NULL, `bookIdentifier` TEXT, `seriesId` TEXT, `seriesIdentifier` TEXT, `categoryId` TEXT, `appId` INTEGER NOT NULL, `base` TEXT, `searchLimit` INTEGER NOT NULL, `periodAuthorized` INTEGER NOT NULL, PRIMARY KEY(`bookId`))");
        // ServerTimeOffset rows get an autoincremented _id, which the ServerTimeOffset bean
        // exposes through get_id and set_id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ServerTimeOffset` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serverTime` INTEGER NOT NULL, `localTime` INTEGER NOT NULL)");
        // Room's master table keeps the identity hash under one fixed id, so INSERT OR REPLACE
        // leaves a single such row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '950313a35626ba0ed17396bd09a19196')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the same five tables createAllTables makes, but not room_master_table.
        _db.execSQL("DROP TABLE IF EXISTS `HotWord`");
        _db.execSQL("DROP TABLE IF EXISTS `SearchHistory`");
        _db.execSQL("DROP TABLE IF EXISTS `DictFavBean`");
        _db.execSQL("DROP TABLE IF EXISTS `DictBook`");
        _db.execSQL("DROP TABLE IF EXISTS `ServerTimeOffset`");
        // mCallbacks may be null when no callback was registered, so each loop is guarded;
        // callbacks run in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Only forwards to the callbacks; the tables were already made in createAllTables before
        // this runs.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Records the opened database first, then attaches the tracker, and only then notifies the
        // callbacks, so each callback's onOpen sees a database the tracker already watches.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }
    }, "950313a35626ba0ed17396bd09a19196", "950313a35626ba0ed17396bd09a19196");
    // The file name is the one given to the builder, dict_main.db from getInstance.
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
    // Only these five tables are tracked; a table added to createAllTables must also be listed
    // here for its changes to be observed.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "HotWord","SearchHistory","DictFavBean","DictBook","ServerTimeOffset");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five DELETEs share one transaction, so either every table is emptied or, on failure,
      // none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `HotWord`");
      _db.execSQL("DELETE FROM `SearchHistory`");
      _db.execSQL("DELETE FROM `DictFavBean`");
      _db.execSQL("DELETE FROM `DictBook`");
      _db.execSQL("DELETE FROM `ServerTimeOffset`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // endTransaction runs even on failure; the WAL checkpoint then copies logged changes back
      // into the main database file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it runs only when no outer transaction is still
      // open; it rebuilds the file to release the freed space.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public HotWordDao hotWordDao() {
    // Unlocked fast path; the synchronized block rechecks, so concurrent first calls share one
    // HotWordDaoImpl. The other four getters follow the same pattern.
    if (_hotWordDao != null) {
      return _hotWordDao;
    } else {
      synchronized(this) {
        if(_hotWordDao == null) {
          _hotWordDao = new HotWordDaoImpl(this);
        }
        return _hotWordDao;
      }
    }
  }

  @Override
  public SearchHistoryDao searchHistoryDao() {
    if (_searchHistoryDao != null) {
      return _searchHistoryDao;
    } else {
      synchronized(this) {
        if(_searchHistoryDao == null) {
          _searchHistoryDao = new SearchHistoryDaoImpl(this);
        }
        return _searchHistoryDao;
      }
    }
  }

  @Override
  public DictFavDao dictFavDao() {
    if (_dictFavDao != null) {
      return _dictFavDao;
    } else {
      synchronized(this) {
        if(_dictFavDao == null) {
          _dictFavDao = new DictFavDaoImpl(this);
        }
        return _dictFavDao;
      }
    }
  }

  @Override
  public DictBookDao dictBookDao() {
    if (_dictBookDao != null) {
      return _dictBookDao;
    } else {
      synchronized(this) {
        if(_dictBookDao == null) {
          _dictBookDao = new DictBookDaoImpl(this);
        }
        return _dictBookDao;
      }
    }
  }

  @Override
  public ServerTimeOffsetDao serverTimeOffsetDao() {
    if (_serverTimeOffsetDao != null) {
      return _serverTimeOffsetDao;
    } else {
      synchronized(this) {
        if(_serverTimeOffsetDao == null) {
          _serverTimeOffsetDao = new ServerTimeOffsetDaoImpl(this);
        }
        return _serverTimeOffsetDao;
      }
    }
  }
}
