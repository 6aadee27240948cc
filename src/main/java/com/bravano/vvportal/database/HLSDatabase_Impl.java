/*
 * Implements HLSDatabase for Room. It creates and opens the SQLite file with the hls_data and
 * hls_info tables, tracks changes to them, clears them, and lazily creates one playlist DAO and
 * one segment DAO per database object. createOpenHelper passes a RoomOpenHelper delegate for
 * schema version 1 to the configured open-helper factory. The identity hash written into
 * room_master_table on create is the same string given to RoomOpenHelper, so later opens can check
 * the stored schema against it.
 */
package com.bravano.vvportal.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravano.vvportal.multimedia.hls.cache.HlsPlaylistDao;
import com.bravano.vvportal.multimedia.hls.cache.HlsPlaylistDaoImpl;
import com.bravano.vvportal.multimedia.hls.cache.HlsSegmentDao;
import com.bravano.vvportal.multimedia.hls.cache.HlsSegmentDaoImpl;

import java.util.HashMap;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HLSDatabase_Impl extends HLSDatabase {
  private volatile HlsPlaylistDao _getPlaylistDao;

  private volatile HlsSegmentDao _getSegmentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version 1 and the two hash arguments must agree with the table definitions below,
    // because RoomOpenHelper compares the stored hash with them on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // hls_data stores the key content as a BLOB and each playlist field as TEXT; both tables
        // use an autoincrement integer id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `hls_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `keyContent` BLOB, `xHead` TEXT, `xFoot` TEXT, `xVersion` TEXT, `xDuration` TEXT, `xSequence` TEXT, `xKeyStart` TEXT, `xKeyURI` TEXT, `xKeyIV` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `hls_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `duration` TEXT, `url` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single hash row in room_master_table.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '193fe44e1e92b2f7fe03cea4df12ee28')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Room calls this when it discards the schema; registered callbacks get
        // onDestructiveMigration only after both tables are gone.
        _db.execSQL("DROP TABLE IF EXISTS `hls_data`");
        _db.execSQL("DROP TABLE IF EXISTS `hls_info`");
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
        // The database reference and the invalidation tracker are set up before any registered
        // callback sees the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }
    }, "193fe44e1e92b2f7fe03cea4df12ee28", "193fe44e1e92b2f7fe03cea4df12ee28");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow or view tables, so both maps are empty and only hls_data and hls_info
    // are observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "hls_data","hls_info");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because clearing runs blocking SQL.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `hls_data`");
      _db.execSQL("DELETE FROM `hls_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction, a full WAL checkpoint and a VACUUM shrink the file. VACUUM is
      // skipped while an outer transaction is still open, because SQLite refuses to VACUUM inside
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public HlsPlaylistDao getPlaylistDao() {
    // Once set, the volatile field is read without locking; synchronized(this) with a second null
    // check makes sure one HlsPlaylistDaoImpl is created per database object.
    if (_getPlaylistDao != null) {
      return _getPlaylistDao;
    } else {
      synchronized(this) {
        if(_getPlaylistDao == null) {
          _getPlaylistDao = new HlsPlaylistDaoImpl(this);
        }
        return _getPlaylistDao;
      }
    }
  }

  @Override
  public HlsSegmentDao getSegmentDao() {
    // Same locked, lazy creation as getPlaylistDao, here for the segment DAO.
    if (_getSegmentDao != null) {
      return _getSegmentDao;
    } else {
      synchronized(this) {
        if(_getSegmentDao == null) {
          _getSegmentDao = new HlsSegmentDaoImpl(this);
        }
        return _getSegmentDao;
      }
    }
  }
}
