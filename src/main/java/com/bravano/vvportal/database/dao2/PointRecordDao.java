/*
 * Buffers point records in the point_record table. Records are written with insertPointRecords,
 * read back together with queryPointRecords, and removed together with clearPointRecords. Nothing
 * in this class filters the rows, so the query returns every stored record.
 */
package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.entity.PointRecord;
import com.bravano.vvportal.database.manager.connection.DbConnection;

import java.util.ArrayList;
import java.util.List;

public class PointRecordDao {

    private PointRecordDao() {}

    /**
     * Lazy singleton with double-checked locking on a volatile field.
     */
    public static PointRecordDao getInstance() {
        if (instance == null) {
            synchronized (PointRecordDao.class) {
                if (instance == null) instance = new PointRecordDao();
            }
        }
        return instance;
    }

    private static volatile PointRecordDao instance = null;

    public void insertPointRecords(DbConnection c, List<PointRecord> records) {
        ContentValues cv = new ContentValues();
        for (PointRecord record : records) {
            // The ContentValues object is shared across the loop, so it is cleared before each
            // record is filled.
            cv.clear();
            cv.put("assignment_id", record.assignmentId);
            cv.put("user_id", record.userId);
            cv.put("point", record.point);
            c.insert("point_record", null, cv);
        }
    }

    public List<PointRecord> queryPointRecords(DbConnection c) {
        List<PointRecord> records = new ArrayList<>();
        Cursor cursor = c.query("point_record", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int aid = cursor.getInt(cursor.getColumnIndex("assignment_id"));
                int uid = cursor.getInt(cursor.getColumnIndex("user_id"));
                int point = cursor.getInt(cursor.getColumnIndex("point"));
                // The constructor takes the user id, the point and the assignment id, which is not
                // the order the columns are read in.
                records.add(new PointRecord(uid, point, aid));
            }
        }
        c.closeCursor(cursor);
        return records;
    }

    public void clearPointRecords(DbConnection c) {
        // The clause "1=1" matches every row.
        c.delete("point_record", "1=1", null);
    }

}
