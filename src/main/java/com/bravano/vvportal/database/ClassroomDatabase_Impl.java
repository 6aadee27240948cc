/*
 * Implements ClassroomDatabase for Room: it creates the nine classroom tables with their keys and
 * unique indexes, drops them on a destructive migration, lists them for change tracking, and
 * empties them all in one transaction. createAllTables, dropAllTables, the invalidation tracker
 * and clearAllTables each name the same nine tables, so adding or removing a table means editing
 * all four lists and both hash strings. The DAO getters share one lazy, double-checked pattern
 * keyed on this object's monitor.
 */
package com.bravano.vvportal.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravano.vvportal.database.dao.ClassBookDao;
import com.bravano.vvportal.database.dao.ClassBookDaoImpl;
import com.bravano.vvportal.database.dao.ClassroomBookDao;
import com.bravano.vvportal.database.dao.ClassroomBookDaoImpl;
import com.bravano.vvportal.database.dao.ClassroomDataDao;
import com.bravano.vvportal.database.dao.ClassroomDataDaoImpl;
import com.bravano.vvportal.database.dao.CourseExpandTemplateDao;
import com.bravano.vvportal.database.dao.CourseExpandTemplateDaoImpl;
import com.bravano.vvportal.database.dao.CourseExpandTemplateRelationDao;
import com.bravano.vvportal.database.dao.CourseExpandTemplateRelationDaoImpl;
import com.bravano.vvportal.database.dao.CourseTemplateRefreshTimeDao;
import com.bravano.vvportal.database.dao.CourseTemplateRefreshTimeDaoImpl;
import com.bravano.vvportal.database.dao.OrgDao;
import com.bravano.vvportal.database.dao.OrgDaoImpl;
import com.bravano.vvportal.database.dao.UserClassBookDao;
import com.bravano.vvportal.database.dao.UserClassBookDaoImpl;
import com.bravano.vvportal.database.dao.UserClassDao;
import com.bravano.vvportal.database.dao.UserClassDaoImpl;

import java.util.HashMap;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ClassroomDatabase_Impl extends ClassroomDatabase {
  // Each DAO field is volatile so the unlocked fast path in its getter never sees a partly built
  // object.
  private volatile UserClassDao _userClassDao;

  private volatile ClassBookDao _classBookDao;

  private volatile UserClassBookDao _userClassBookDao;

  private volatile ClassroomDataDao _classroomDataDao;

  private volatile ClassroomBookDao _classroomBookDao;

  private volatile CourseExpandTemplateDao _courseExpandTemplateDao;

  private volatile CourseExpandTemplateRelationDao _courseExpandTemplateRelationDao;

  private volatile CourseTemplateRefreshTimeDao _courseTemplateRefreshTimeDao;

  private volatile OrgDao _orgDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; RoomOpenHelper creates the tables for a new file and compares identity
    // hashes for an existing one.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The key is an autoincrement _id, so the unique index on (userId, classroomId) created
        // next is what keeps one user from being linked to the same classroom twice.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rel_user_class` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `classroomId` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_rel_user_class_userId_classroomId` ON `rel_user_class` (`userId`, `classroomId`)");
        // As with rel_user_class, only the unique index over (classroomId, bookId, bookCompanyId)
        // stops duplicate class to book links.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rel_class_book` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `classroomId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookCompanyId` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_rel_class_book_classroomId_bookId_bookCompanyId` ON `rel_class_book` (`classroomId`, `bookId`, `bookCompanyId`)");
        // The key leaves out classroomId, so each (userId, bookId, bookCompanyId) triple can carry
        // only one classroomId; the same book for the same user under a second classroom collides
        // with the first row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rel_user_class_book` (`userId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookCompanyId` INTEGER NOT NULL, `classroomId` INTEGER NOT NULL, PRIMARY KEY(`userId`, `bookId`, `bookCompanyId`))");
        // One row per groupId; the time and count columns are NOT NULL integers, so absent values
        // must be stored as numbers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `classroom_data` (`groupId` INTEGER NOT NULL, `groupName` TEXT, `groupComment` TEXT, `groupPeriodStatus` INTEGER NOT NULL, `groupPeriodDay` INTEGER NOT NULL, `groupPeriodStart` INTEGER NOT NULL, `groupPeriodEnd` INTEGER NOT NULL, `gradeUserCnt` INTEGER NOT NULL, `teacherName` TEXT, `joinTime` INTEGER NOT NULL, PRIMARY KEY(`groupId`))");
        // Keyed by (id, companyId): the same book id may appear once for each company.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `classroom_book` (`id` INTEGER NOT NULL, `idf` TEXT, `companyId` INTEGER NOT NULL, `companyIdf` TEXT, `name` TEXT, `author` TEXT, `coverUrl` TEXT, `type` INTEGER NOT NULL, `kind` INTEGER NOT NULL, PRIMARY KEY(`id`, `companyId`))");
        // Only templateId is the key, so one template id cannot be stored for two different
        // courseId values at once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_expand_template` (`courseId` INTEGER NOT NULL, `templateId` INTEGER NOT NULL, `templateName` TEXT, `templateOrder` INTEGER NOT NULL, `templateDisplay` INTEGER NOT NULL, `templateType` INTEGER NOT NULL, `templateContent` TEXT, `url` TEXT, PRIMARY KEY(`templateId`))");
        // Nothing but the autoincrement _id is unique here, so the same (bookId, classroomId,
        // templateId) link can be inserted more than once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rel_course_expand_template` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookId` INTEGER NOT NULL, `classroomId` INTEGER NOT NULL, `templateId` INTEGER NOT NULL)");
        // Holds one time per (bookId, classroomId) pair.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_template_refresh_time` (`bookId` INTEGER NOT NULL, `classroomId` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`bookId`, `classroomId`))");
        // Keyed only by autoincrement _id, so the schema itself does not keep orgId or memberId
        // unique.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OrgBean` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `orgId` INTEGER NOT NULL, `orgIdf` TEXT, `orgName` TEXT, `enterpriseId` INTEGER NOT NULL, `pageId` INTEGER NOT NULL, `tabName` TEXT, `tabImage` TEXT, `tabSelectedImage` TEXT, `departmentStr` TEXT, `memberId` INTEGER NOT NULL, `enable` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Must match both hash arguments given to RoomOpenHelper below, or opening an existing
        // file fails the identity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dc341770cbf106a6607c2c8bba917131')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // No table declares a foreign key, so the drop order carries no dependency;
        // room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `rel_user_class`");
        _db.execSQL("DROP TABLE IF EXISTS `rel_class_book`");
        _db.execSQL("DROP TABLE IF EXISTS `rel_user_class_book`");
        _db.execSQL("DROP TABLE IF EXISTS `classroom_data`");
        _db.execSQL("DROP TABLE IF EXISTS `classroom_book`");
        _db.execSQL("DROP TABLE IF EXISTS `course_expand_template`");
        _db.execSQL("DROP TABLE IF EXISTS `rel_course_expand_template`");
        _db.execSQL("DROP TABLE IF EXISTS `course_template_refresh_time`");
        _db.execSQL("DROP TABLE IF EXISTS `OrgBean`");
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
        // Storing the connection and starting the invalidation tracker before the user callbacks
        // means any callback already works against a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }
    }, "dc341770cbf106a6607c2c8bba917131", "dc341770cbf106a6607c2c8bba917131");
    // Wraps the RoomOpenHelper callback in a SQLite helper named by the builder, which is
    // classroom_database.db through getInstance.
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
    // All nine table names must appear here or queries on a missing table would never notify their
    // observers of changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "rel_user_class","rel_class_book","rel_user_class_book","classroom_data","classroom_book","course_expand_template","rel_course_expand_template","course_template_refresh_time","OrgBean");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread; the nine deletes and the VACUUM that follows can take
    // a long time on a large file.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // One transaction covers all nine deletes, so a failure in any of them rolls back the rest
      // and leaves every table as it was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `rel_user_class`");
      _db.execSQL("DELETE FROM `rel_class_book`");
      _db.execSQL("DELETE FROM `rel_user_class_book`");
      _db.execSQL("DELETE FROM `classroom_data`");
      _db.execSQL("DELETE FROM `classroom_book`");
      _db.execSQL("DELETE FROM `course_expand_template`");
      _db.execSQL("DELETE FROM `rel_course_expand_template`");
      _db.execSQL("DELETE FROM `course_template_refresh_time`");
      _db.execSQL("DELETE FROM `OrgBean`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally so the checkpoint happens whether or not the deletes committed; VACUUM is
      // skipped when an enclosing transaction is still open, since SQLite forbids it there.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserClassDao userClassDao() {
    // Fast path returns the cached DAO without locking; only the first callers reach the
    // synchronized block, where the re-check ensures one UserClassDaoImpl.
    if (_userClassDao != null) {
      return _userClassDao;
    } else {
      synchronized(this) {
        if(_userClassDao == null) {
          _userClassDao = new UserClassDaoImpl(this);
        }
        return _userClassDao;
      }
    }
  }

  @Override
  public ClassBookDao classBookDao() {
    if (_classBookDao != null) {
      return _classBookDao;
    } else {
      // Same pattern; every getter locks on this database, so first calls to different getters
      // briefly wait on one another.
      synchronized(this) {
        if(_classBookDao == null) {
          _classBookDao = new ClassBookDaoImpl(this);
        }
        return _classBookDao;
      }
    }
  }

  @Override
  public UserClassBookDao userClassBookDao() {
    if (_userClassBookDao != null) {
      return _userClassBookDao;
    } else {
      // The new UserClassBookDaoImpl receives this database and is then reused for every later
      // call.
      synchronized(this) {
        if(_userClassBookDao == null) {
          _userClassBookDao = new UserClassBookDaoImpl(this);
        }
        return _userClassBookDao;
      }
    }
  }

  @Override
  public ClassroomDataDao classroomDataDao() {
    if (_classroomDataDao != null) {
      return _classroomDataDao;
    } else {
      // Created at most once per database instance; since getInstance shares one instance, the app
      // holds one ClassroomDataDaoImpl.
      synchronized(this) {
        if(_classroomDataDao == null) {
          _classroomDataDao = new ClassroomDataDaoImpl(this);
        }
        return _classroomDataDao;
      }
    }
  }

  @Override
  public ClassroomBookDao classroomBookDao() {
    if (_classroomBookDao != null) {
      return _classroomBookDao;
    } else {
      // Same lazy creation for the classroom book DAO.
      synchronized(this) {
        if(_classroomBookDao == null) {
          _classroomBookDao = new ClassroomBookDaoImpl(this);
        }
        return _classroomBookDao;
      }
    }
  }

  @Override
  public CourseExpandTemplateDao courseExpandTemplateDao() {
    if (_courseExpandTemplateDao != null) {
      return _courseExpandTemplateDao;
    } else {
      // Same lazy creation for the course expand template DAO.
      synchronized(this) {
        if(_courseExpandTemplateDao == null) {
          _courseExpandTemplateDao = new CourseExpandTemplateDaoImpl(this);
        }
        return _courseExpandTemplateDao;
      }
    }
  }

  @Override
  public CourseExpandTemplateRelationDao courseExpandTemplateRelationDao() {
    if (_courseExpandTemplateRelationDao != null) {
      return _courseExpandTemplateRelationDao;
    } else {
      // Same lazy creation for the template relation DAO.
      synchronized(this) {
        if(_courseExpandTemplateRelationDao == null) {
          _courseExpandTemplateRelationDao = new CourseExpandTemplateRelationDaoImpl(this);
        }
        return _courseExpandTemplateRelationDao;
      }
    }
  }

  @Override
  public CourseTemplateRefreshTimeDao courseTemplateRefreshTimeDao() {
    if (_courseTemplateRefreshTimeDao != null) {
      return _courseTemplateRefreshTimeDao;
    } else {
      // Same lazy creation for the refresh time DAO.
      synchronized(this) {
        if(_courseTemplateRefreshTimeDao == null) {
          _courseTemplateRefreshTimeDao = new CourseTemplateRefreshTimeDaoImpl(this);
        }
        return _courseTemplateRefreshTimeDao;
      }
    }
  }

  @Override
  public OrgDao orgDao() {
    if (_orgDao != null) {
      return _orgDao;
    } else {
      // Last of the nine getters; it follows the same once-only creation under this object's lock.
      synchronized(this) {
        if(_orgDao == null) {
          _orgDao = new OrgDaoImpl(this);
        }
        return _orgDao;
      }
    }
  }
}
