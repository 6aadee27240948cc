/*
 * Implements ADDatabase for Room by creating and dropping the book_ad, rel_book_ad and
 * book_ad_rule tables, naming them to the invalidation tracker, and emptying them in
 * clearAllTables. Room calls createOpenHelper and createInvalidationTracker while it initializes
 * the database. Each DAO getter lazily builds one implementation bound to this database and then
 * returns that same object.
 */
package com.bravano.vvportal.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravano.vvportal.database.dao.BookAdDao;
import com.bravano.vvportal.database.dao.BookAdDaoImpl;
import com.bravano.vvportal.database.dao.BookAdRelationDao;
import com.bravano.vvportal.database.dao.BookAdRelationDaoImpl;
import com.bravano.vvportal.database.dao.BookAdRuleDao;
import com.bravano.vvportal.database.dao.BookAdRuleDaoImpl;

import java.util.HashMap;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ADDatabase_Impl extends ADDatabase {
  // Volatile, so the unlocked first check in a getter sees a DAO fully built by another thread.
  private volatile BookAdDao _bookAdDao;

  private volatile BookAdRelationDao _bookAdRelationDao;

  private volatile BookAdRuleDao _bookAdRuleDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) gives schema version 1; RoomOpenHelper calls createAllTables for a new file and
    // checks the stored identity hash when an existing one opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `book_ad` (`id` INTEGER NOT NULL, `url` TEXT, `duration` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The key spans all three columns, so one ad can link to many (bookId, bookCId) pairs and
        // one pair to many ads, but an identical link cannot be stored twice.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rel_book_ad` (`bookADId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookCId` INTEGER NOT NULL, PRIMARY KEY(`bookADId`, `bookId`, `bookCId`))");
        // At most one skipStatus per (bookId, bookCId) pair.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `book_ad_rule` (`skipStatus` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookCId` INTEGER NOT NULL, PRIMARY KEY(`bookId`, `bookCId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash stored here is the same string passed twice to RoomOpenHelper below; all three
        // must stay identical or the identity check fails on open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '78f549cce72fdc8b9b54de4363be7008')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the three data tables but not room_master_table, then reports a destructive
        // migration to each registered callback.
        _db.execSQL("DROP TABLE IF EXISTS `book_ad`");
        _db.execSQL("DROP TABLE IF EXISTS `rel_book_ad`");
        _db.execSQL("DROP TABLE IF EXISTS `book_ad_rule`");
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
        // mDatabase is set and change tracking is started before registered callbacks run, so
        // those callbacks already see a prepared database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }
    }, "78f549cce72fdc8b9b54de4363be7008", "78f549cce72fdc8b9b54de4363be7008");
    // The file name comes from the builder configuration, which is ad_database.db when built
    // through ADDatabase.getInstance.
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
    // Names the same three tables as createAllTables so that observers are notified when any of
    // them changes; there are no shadow tables or views, so both maps are empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "book_ad","rel_book_ad","book_ad_rule");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the deletes, checkpoint and VACUUM below block until they
    // finish.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction, so if one throws, none of them is kept.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `book_ad`");
      _db.execSQL("DELETE FROM `rel_book_ad`");
      _db.execSQL("DELETE FROM `book_ad_rule`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint moves pending writes into the main file; VACUUM runs only when no
      // outer transaction is still open, because SQLite rejects VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BookAdDao bookAdDao() {
    // The lock is taken only while the field is null; the re-check inside it keeps two racing
    // threads on one BookAdDaoImpl.
    if (_bookAdDao != null) {
      return _bookAdDao;
    } else {
      synchronized(this) {
        if(_bookAdDao == null) {
          _bookAdDao = new BookAdDaoImpl(this);
        }
        return _bookAdDao;
      }
    }
  }

  @Override
  public BookAdRelationDao bookAdRelationDao() {
    if (_bookAdRelationDao != null) {
      return _bookAdRelationDao;
    } else {
      synchronized(this) {
        if(_bookAdRelationDao == null) {
          _bookAdRelationDao = new BookAdRelationDaoImpl(this);
        }
        return _bookAdRelationDao;
      }
    }
  }

  @Override
  public BookAdRuleDao bookAdRuleDao() {
    if (_bookAdRuleDao != null) {
      return _bookAdRuleDao;
    } else {
      synchronized(this) {
        if(_bookAdRuleDao == null) {
          _bookAdRuleDao = new BookAdRuleDaoImpl(this);
        }
        return _bookAdRuleDao;
      }
    }
  }
}
