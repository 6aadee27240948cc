/*
 * Persists ClassroomData in classroom_data and reads it back by group id. The constructor wires an
 * adapter that maps the ten fields of one object to a ten-placeholder upsert, which insertAll runs
 * for every list element inside a single transaction. findByGroupIds expands an IN list to the
 * size of its argument, binds each id, sorts by joinTime descending and rebuilds each row through
 * the ten-argument constructor in column order.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.model2.ClassroomData;

import java.util.ArrayList;
import java.util.List;

public final class ClassroomDataDaoImpl implements ClassroomDataDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter<ClassroomData> insertionAdapter;

    public ClassroomDataDaoImpl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapter = new EntityInsertionAdapter<ClassroomData>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement, ClassroomData value) {
                // Positions 1 to 10 track the column list in createQuery; groupName, groupComment
                // and teacherName are the only nullable strings, and all other fields are numbers
                // bound as longs.
                statement.bindLong(1, value.groupId);
                if (value.groupName == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.groupName);
                }
                if (value.groupComment == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.groupComment);
                }
                statement.bindLong(4, value.groupPeriodStatus);
                statement.bindLong(5, value.groupPeriodDay);
                statement.bindLong(6, value.groupPeriodStart);
                statement.bindLong(7, value.groupPeriodEnd);
                statement.bindLong(8, value.gradeUserCnt);
                if (value.teacherName == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.teacherName);
                }
                statement.bindLong(10, value.joinTime);
            }

            @Override
            public String createQuery() {
                // A row that clashes on a key or unique constraint is replaced by the incoming one
                // instead of causing an error.
                return "INSERT OR REPLACE INTO `classroom_data` (`groupId`,`groupName`,`groupComment`,`groupPeriodStatus`,`groupPeriodDay`,`groupPeriodStart`,`groupPeriodEnd`,`gradeUserCnt`,`teacherName`,`joinTime`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }
        };
    }

    @Override
    public void insertAll(List<ClassroomData> classrooms) {
        this.db.assertNotSuspendingTransaction();
        // The list is written row by row; a failure before setTransactionSuccessful makes
        // endTransaction roll back every row written so far.
        this.db.beginTransaction();
        try {
            this.insertionAdapter.insert(classrooms);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public List<ClassroomData> findByGroupIds(List<Integer> groupIds) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT ");
        _stringBuilder.append("*");
        // For groupIds [3, 8] the text becomes SELECT * FROM classroom_data WHERE groupId in (?,?)
        // ORDER BY joinTime DESC with two bound arguments; a null list throws at size().
        _stringBuilder.append(" FROM classroom_data WHERE groupId in (");
        int _inputSize = groupIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        // Larger joinTime values come first: joinTimes 100, 300, 200 are returned as 300, 200,
        // 100, and rows with equal joinTime have no fixed order.
        _stringBuilder.append(") ORDER BY joinTime DESC");
        int _argCount = 0 + _inputSize;
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _argCount);
        int _argIndex = 1;
        for (Integer _item : groupIds) {
            // A null id binds NULL, which an IN test never matches, so it adds an argument but no
            // rows.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item.intValue());
            }
            _argIndex++;
        }
        this.db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            // Column positions are looked up once before the loop; getColumnIndexOrThrow raises an
            // exception if the result lacks any expected column.
            int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
            int _cursorIndexOfGroupComment = CursorUtil.getColumnIndexOrThrow(_cursor, "groupComment");
            int _cursorIndexOfGroupPeriodStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPeriodStatus");
            int _cursorIndexOfGroupPeriodDay = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPeriodDay");
            int _cursorIndexOfGroupPeriodStart = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPeriodStart");
            int _cursorIndexOfGroupPeriodEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPeriodEnd");
            int _cursorIndexOfGradeUserCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "gradeUserCnt");
            int _cursorIndexOfTeacherName = CursorUtil.getColumnIndexOrThrow(_cursor, "teacherName");
            int _cursorIndexOfJoinTime = CursorUtil.getColumnIndexOrThrow(_cursor, "joinTime");
            List<ClassroomData> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                int _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
                String _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
                String _tmpGroupComment = _cursor.getString(_cursorIndexOfGroupComment);
                int _tmpGroupPeriodStatus = _cursor.getInt(_cursorIndexOfGroupPeriodStatus);
                int _tmpGroupPeriodDay = _cursor.getInt(_cursorIndexOfGroupPeriodDay);
                // Period start, period end and joinTime are read as long, the other numbers as
                // int; a NULL string column comes back as null.
                long _tmpGroupPeriodStart = _cursor.getLong(_cursorIndexOfGroupPeriodStart);
                long _tmpGroupPeriodEnd = _cursor.getLong(_cursorIndexOfGroupPeriodEnd);
                int _tmpGradeUserCnt = _cursor.getInt(_cursorIndexOfGradeUserCnt);
                String _tmpTeacherName = _cursor.getString(_cursorIndexOfTeacherName);
                long _tmpJoinTime = _cursor.getLong(_cursorIndexOfJoinTime);
                // Arguments are passed in the same order as the columns the adapter binds when
                // writing.
                ClassroomData _row = new ClassroomData(_tmpGroupId, _tmpGroupName, _tmpGroupComment, _tmpGroupPeriodStatus, _tmpGroupPeriodDay, _tmpGroupPeriodStart, _tmpGroupPeriodEnd, _tmpGradeUserCnt, _tmpTeacherName, _tmpJoinTime);
                _result.add(_row);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query happen in finally, so both run
            // even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }
}
