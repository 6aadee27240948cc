/*
 * Concrete Room database for the dictionary content file. Its open helper uses schema version 1
 * with callbacks that create and migrate nothing, so any table queried must already be in the
 * file; only onOpen does work, attaching the invalidation tracker. The tracker is given no tables
 * to watch. Each of the four DAO getters builds its DAO once and caches it in a volatile field.
 */
package com.bravano.vvportal.dict.content;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravano.vvportal.dict.content.dao.AlphaSectionDao;
import com.bravano.vvportal.dict.content.dao.AlphaSectionRoomDao;
import com.bravano.vvportal.dict.content.dao.DictFlowDao;
import com.bravano.vvportal.dict.content.dao.DictFlowRoomDao;
import com.bravano.vvportal.dict.content.dao.DictSearchDao;
import com.bravano.vvportal.dict.content.dao.IndexDao;
import com.bravano.vvportal.dict.content.dao.IndexRoomDao;
import com.bravano.vvportal.dict.content.dao.SearchIndexDao;

import java.util.HashMap;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DatabaseDictContent_Impl extends DatabaseDictContent {
  // Cached DAO instances, each null until its getter's first call and volatile for the
  // double-checked lazy setup.
  private volatile DictSearchDao _dictSearchDao;

  private volatile DictFlowDao _dictFlowDao;

  private volatile IndexDao _indexDao;

  private volatile AlphaSectionDao _alphaSectionDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is passed to the callback; onCreate and onUpgrade are empty, so a new or older
    // file is opened without schema changes.
    final SupportSQLiteOpenHelper.Callback _openCallback = new SupportSQLiteOpenHelper.Callback(1) {
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onUpgrade(SupportSQLiteDatabase _db, int _oldVersion, int _newVersion) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Hooks Room's invalidation tracker to the database just opened.
        internalInitInvalidationTracker(_db);
      }
    };
    // The name comes from the builder configuration, which is the absolute file path set in
    // getInstance.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty shadow and view maps and no table names are passed, so the tracker observes no table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables);
  }

  // Deletes nothing; the content tables are left as they are.
  @Override
  public void clearAllTables() {
  }

  @Override
  public DictSearchDao dictSearchDao() {
    // Fast path without locking once the field is set; the synchronized block rechecks, so two
    // threads racing on the first call still share one instance. The other three getters follow
    // the same pattern.
    if (_dictSearchDao != null) {
      return _dictSearchDao;
    } else {
      synchronized(this) {
        if(_dictSearchDao == null) {
          // This getter is backed by SearchIndexDao, while the other three use classes ending in
          // RoomDao.
          _dictSearchDao = new SearchIndexDao(this);
        }
        return _dictSearchDao;
      }
    }
  }

  @Override
  public DictFlowDao dictFlowDao() {
    if (_dictFlowDao != null) {
      return _dictFlowDao;
    } else {
      synchronized(this) {
        if(_dictFlowDao == null) {
          _dictFlowDao = new DictFlowRoomDao(this);
        }
        return _dictFlowDao;
      }
    }
  }

  @Override
  public IndexDao indexDao() {
    if (_indexDao != null) {
      return _indexDao;
    } else {
      synchronized(this) {
        if(_indexDao == null) {
          _indexDao = new IndexRoomDao(this);
        }
        return _indexDao;
      }
    }
  }

  @Override
  public AlphaSectionDao alphaSectionDao() {
    if (_alphaSectionDao != null) {
      return _alphaSectionDao;
    } else {
      synchronized(this) {
        if(_alphaSectionDao == null) {
          _alphaSectionDao = new AlphaSectionRoomDao(this);
        }
        return _alphaSectionDao;
      }
    }
  }
}
