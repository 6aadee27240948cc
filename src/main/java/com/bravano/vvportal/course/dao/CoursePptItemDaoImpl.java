/*
 * Maps CoursePptItem to course_ppt_item rows through Room. insertAll writes the fourteen stored
 * fields in one transaction using INSERT OR REPLACE. findByGroupId joins the group link table and
 * rebuilds items through the public constructor. Only the raw strings are stored, and size,
 * audioList and videoList are recomputed by that constructor on every read.
 */
package com.bravano.vvportal.course.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class CoursePptItemDaoImpl implements CoursePptItemDao {
  private final RoomDatabase __db;

  /**
   * Created once in the constructor and reused by insertAll for every batch.
   */
  private final EntityInsertionAdapter<CoursePptItem> __insertionAdapterOfCoursePptItem;

  public CoursePptItemDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCoursePptItem = new EntityInsertionAdapter<CoursePptItem>(__db) {
      @Override
      public String createQuery() {
        // Fourteen placeholders whose order sets the bind indices below; ossPath is last here
        // although it is the eighth constructor argument.
        return "INSERT OR REPLACE INTO `course_ppt_item` (`libraryId`,`itemId`,`itemName`,`itemIdentify`,`signIdf`,`positionStr`,`zipUrl`,`thumbImg`,`subLibId`,`paintStatus`,`flowerStatus`,`audioArrStr`,`videoArrStr`,`ossPath`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CoursePptItem value) {
        // Ints use bindLong; each String is null-checked because a null has to go through
        // bindNull.
        statement.bindLong(1, value.libraryId);
        statement.bindLong(2, value.itemId);
        if (value.itemName == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.itemName);
        }
        if (value.itemIdentify == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.itemIdentify);
        }
        if (value.signIdf == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.signIdf);
        }
        if (value.positionStr == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.positionStr);
        }
        if (value.zipUrl == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.zipUrl);
        }
        if (value.thumbImg == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.thumbImg);
        }
        // subLibId, paintStatus and flowerStatus are ints at 9 to 11; the JSON array text goes
        // into 12 and 13 as-is, without parsing.
        statement.bindLong(9, value.subLibId);
        statement.bindLong(10, value.paintStatus);
        statement.bindLong(11, value.flowerStatus);
        if (value.audioArrStr == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.audioArrStr);
        }
        if (value.videoArrStr == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, value.videoArrStr);
        }
        if (value.ossPath == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, value.ossPath);
        }
      }
    };
  }

  @Override
  public void insertAll(List<CoursePptItem> courseMediaItemList) {
    // Room guard that throws if this blocking call runs inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list. If any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row of the call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCoursePptItem.insert(courseMediaItemList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CoursePptItem> findByGroupId(int libId, int groupId) {
    // Same join shape as the card item query but against course_ppt_item. Items with no link row
    // for this group are excluded, and duplicate links produce duplicate items.
    final String _sql = "SELECT i.* FROM rel_course_item_group AS g  INNER JOIN course_ppt_item AS i  ON g.libraryId = i.libraryId AND g.itemId = i.itemId  WHERE g.groupId = ? AND g.libraryId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The SQL order is groupId then libraryId, so groupId binds first even though libId is the
    // first parameter.
    _statement.bindLong(_argIndex, groupId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, libId);
    __db.assertNotSuspendingTransaction();
    // false means no in-memory copy of the cursor; null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Name-based lookups are done once before iterating; a renamed or absent column throws here.
      final int _cursorIndexOfLibraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "libraryId");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
      final int _cursorIndexOfItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "itemName");
      final int _cursorIndexOfItemIdentify = CursorUtil.getColumnIndexOrThrow(_cursor, "itemIdentify");
      final int _cursorIndexOfSignIdf = CursorUtil.getColumnIndexOrThrow(_cursor, "signIdf");
      final int _cursorIndexOfPositionStr = CursorUtil.getColumnIndexOrThrow(_cursor, "positionStr");
      final int _cursorIndexOfZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "zipUrl");
      final int _cursorIndexOfThumbImg = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbImg");
      final int _cursorIndexOfSubLibId = CursorUtil.getColumnIndexOrThrow(_cursor, "subLibId");
      final int _cursorIndexOfPaintStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paintStatus");
      final int _cursorIndexOfFlowerStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "flowerStatus");
      final int _cursorIndexOfAudioArrStr = CursorUtil.getColumnIndexOrThrow(_cursor, "audioArrStr");
      final int _cursorIndexOfVideoArrStr = CursorUtil.getColumnIndexOrThrow(_cursor, "videoArrStr");
      final int _cursorIndexOfOssPath = CursorUtil.getColumnIndexOrThrow(_cursor, "ossPath");
      // An empty list, not null, when nothing matches.
      final List<CoursePptItem> _result = new ArrayList<CoursePptItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpLibraryId;
        _tmpLibraryId = _cursor.getInt(_cursorIndexOfLibraryId);
        final int _tmpItemId;
        _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
        final String _tmpItemName;
        _tmpItemName = _cursor.getString(_cursorIndexOfItemName);
        final String _tmpItemIdentify;
        _tmpItemIdentify = _cursor.getString(_cursorIndexOfItemIdentify);
        final String _tmpSignIdf;
        _tmpSignIdf = _cursor.getString(_cursorIndexOfSignIdf);
        final String _tmpPositionStr;
        _tmpPositionStr = _cursor.getString(_cursorIndexOfPositionStr);
        final String _tmpZipUrl;
        _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        final String _tmpThumbImg;
        _tmpThumbImg = _cursor.getString(_cursorIndexOfThumbImg);
        final int _tmpSubLibId;
        _tmpSubLibId = _cursor.getInt(_cursorIndexOfSubLibId);
        final int _tmpPaintStatus;
        _tmpPaintStatus = _cursor.getInt(_cursorIndexOfPaintStatus);
        final int _tmpFlowerStatus;
        _tmpFlowerStatus = _cursor.getInt(_cursorIndexOfFlowerStatus);
        final String _tmpAudioArrStr;
        _tmpAudioArrStr = _cursor.getString(_cursorIndexOfAudioArrStr);
        final String _tmpVideoArrStr;
        _tmpVideoArrStr = _cursor.getString(_cursorIndexOfVideoArrStr);
        final String _tmpOssPath;
        _tmpOssPath = _cursor.getString(_cursorIndexOfOssPath);
        // The constructor takes ossPath before thumbImg, so _tmpOssPath sits eighth here. The
        // constructor also runs parseLists, so malformed position or JSON text yields null derived
        // fields rather than an exception.
        _result.add(new CoursePptItem(_tmpLibraryId,_tmpItemId,_tmpItemName,_tmpItemIdentify,_tmpSignIdf,_tmpPositionStr,_tmpZipUrl,_tmpOssPath,_tmpThumbImg,_tmpSubLibId,_tmpPaintStatus,_tmpFlowerStatus,_tmpAudioArrStr,_tmpVideoArrStr));
      }
      return _result;
    } finally {
      // Runs on both return and exception, returning the query to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }
}
