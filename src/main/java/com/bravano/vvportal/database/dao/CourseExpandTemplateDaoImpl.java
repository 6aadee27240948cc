/*
 * Saves and loads CourseExpandTemplate objects in course_expand_template. insertAll pushes a list
 * through an insertion adapter that binds eight fields per object into an upsert, all inside one
 * transaction. findByTemplateIds matches rows whose templateId is in the given list and maps each
 * one back through the eight-argument constructor, in the same column order used for writing.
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

import com.bravano.vvportal.coursecard.CourseExpandTemplate;

import java.util.ArrayList;
import java.util.List;

public final class CourseExpandTemplateDaoImpl implements CourseExpandTemplateDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter<CourseExpandTemplate> insertionAdapter;

    public CourseExpandTemplateDaoImpl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapter = new EntityInsertionAdapter<CourseExpandTemplate>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement, CourseExpandTemplate value) {
                // The eight positions follow courseId, templateId, templateName, templateOrder,
                // templateDisplay, templateType, templateContent, url; the three string fields are
                // bound as NULL when null, and the rest are ints bound as longs.
                statement.bindLong(1, value.courseId);
                statement.bindLong(2, value.templateId);
                if (value.templateName == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.templateName);
                }
                statement.bindLong(4, value.templateOrder);
                statement.bindLong(5, value.templateDisplay);
                statement.bindLong(6, value.templateType);
                if (value.templateContent == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.templateContent);
                }
                if (value.url == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.url);
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE swaps out any existing row that conflicts on a key or unique
                // constraint instead of failing the batch.
                return "INSERT OR REPLACE INTO `course_expand_template` (`courseId`,`templateId`,`templateName`,`templateOrder`,`templateDisplay`,`templateType`,`templateContent`,`url`) VALUES (?,?,?,?,?,?,?,?)";
            }
        };
    }

    @Override
    public void insertAll(List<CourseExpandTemplate> templates) {
        this.db.assertNotSuspendingTransaction();
        // If setTransactionSuccessful is never reached, endTransaction rolls back, so a partial
        // list is never left stored.
        this.db.beginTransaction();
        try {
            this.insertionAdapter.insert(templates);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public List<CourseExpandTemplate> findByTemplateIds(List<Integer> ids) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT ");
        _stringBuilder.append("*");
        // For ids [21, 22] the query reads SELECT * FROM course_expand_template WHERE templateId
        // in (?,?); no ORDER BY is added, so rows come back in SQLite's own order.
        _stringBuilder.append(" FROM course_expand_template WHERE templateId in (");
        int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        // The argument count equals the list size, so the pooled query gets one slot per
        // placeholder.
        int _argCount = 0 + _inputSize;
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _argCount);
        int _argIndex = 1;
        for (Integer _item : ids) {
            // Null entries bind NULL and match nothing; every row whose templateId matches is
            // returned, one list entry per row.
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
            // Indexes are resolved by name once, so the mapping does not depend on the physical
            // column order of the table.
            int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
            int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
            int _cursorIndexOfTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "templateName");
            int _cursorIndexOfTemplateOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "templateOrder");
            int _cursorIndexOfTemplateDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "templateDisplay");
            int _cursorIndexOfTemplateType = CursorUtil.getColumnIndexOrThrow(_cursor, "templateType");
            int _cursorIndexOfTemplateContent = CursorUtil.getColumnIndexOrThrow(_cursor, "templateContent");
            int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            List<CourseExpandTemplate> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                int _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
                int _tmpTemplateId = _cursor.getInt(_cursorIndexOfTemplateId);
                String _tmpTemplateName = _cursor.getString(_cursorIndexOfTemplateName);
                int _tmpTemplateOrder = _cursor.getInt(_cursorIndexOfTemplateOrder);
                int _tmpTemplateDisplay = _cursor.getInt(_cursorIndexOfTemplateDisplay);
                int _tmpTemplateType = _cursor.getInt(_cursorIndexOfTemplateType);
                // getString yields null for SQL NULL, so nullable strings come back as null.
                String _tmpTemplateContent = _cursor.getString(_cursorIndexOfTemplateContent);
                String _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                CourseExpandTemplate _row = new CourseExpandTemplate(_tmpCourseId, _tmpTemplateId, _tmpTemplateName, _tmpTemplateOrder, _tmpTemplateDisplay, _tmpTemplateType, _tmpTemplateContent, _tmpUrl);
                _result.add(_row);
            }
            return _result;
        } finally {
            // Both resources are freed in finally, and release hands the query back to a shared
            // pool for reuse.
            _cursor.close();
            _statement.release();
        }
    }
}
