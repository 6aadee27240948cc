/*
 * Reads and writes growth measurements in the growth_record table, one row per measurement keyed
 * by gr_id. The query, replace, update and delete methods scope their rows by the current user's
 * id, so they expect getCurrentUser() to be non-null. Both query methods sort by gr_ct in
 * descending order, so results come newest first.
 */
package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.model.MeasureItem;
import com.bravano.vvportal.database.manager.connection.DbConnection;

import java.util.ArrayList;
import java.util.List;

public class GrowthRecordDao {

    private GrowthRecordDao() {}

    /**
     * Lazy singleton with double-checked locking on a volatile field.
     */
    public static GrowthRecordDao getInstance() {
        if (instance == null) {
            synchronized (GrowthRecordDao.class) {
                if (instance == null) instance = new GrowthRecordDao();
            }
        }
        return instance;
    }

    private static volatile GrowthRecordDao instance = null;

    public List<MeasureItem> queryGrowthRecords(DbConnection conn) {
        List<MeasureItem> growths = new ArrayList<>();

        // A null column array selects every column, which the loop then reads by name.
        Cursor cursor = conn.query(
                "growth_record",
                null,
                "gr_user_id =?",
                new String[]{String.valueOf(BaseApplication.instance.getCurrentUser().id)},
                null, null,
                "gr_ct DESC "
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int gid = cursor.getInt(cursor.getColumnIndex("gr_id"));
                double weight = cursor.getDouble(cursor.getColumnIndex("gr_weight"));
                double height = cursor.getDouble(cursor.getColumnIndex("gr_height"));
                double headCir = cursor.getDouble(cursor.getColumnIndex("gr_head_cir"));
                long time = cursor.getLong(cursor.getColumnIndex("gr_ct"));
                // The user id is taken from the current user, not from the row, since the where
                // clause already limits the rows to that user.
                growths.add(new MeasureItem(gid, BaseApplication.instance.getCurrentUser().id, weight, height, headCir, time));
            }
        }
        conn.closeCursor(cursor);

        return growths;
    }

    /**
     * Deletes all of the current user's rows, then inserts one row per item. An empty list leaves
     * the user with no records.
     */
    public void replaceGrowthRecords(DbConnection conn, List<MeasureItem> records) {
        conn.delete("growth_record", "gr_user_id =?", new String[]{String.valueOf(BaseApplication.instance.getCurrentUser().id)});
        ContentValues values = new ContentValues();
        for (MeasureItem item : records) {
            // One ContentValues object is reused for every item. Clearing it first keeps values
            // from the previous item out of the next insert.
            values.clear();
            // recordType is stored as gr_id, which is the key that updateGrowthRecord and
            // deleteGrowthRecord match on.
            values.put("gr_id", item.recordType);
            values.put("gr_user_id", BaseApplication.instance.getCurrentUser().id);
            values.put("gr_weight", item.weightKg);
            values.put("gr_height", item.heightCm);
            values.put("gr_head_cir", item.headCm);
            values.put("gr_ct", item.timeMillis);
            conn.insert("growth_record", null, values);
        }
    }

    public void updateGrowthRecord(DbConnection conn, MeasureItem g) {
        // The row is matched by the current user's id plus the item's recordType. Only the
        // measurement columns and the timestamp are rewritten.
        String sql = "gr_user_id =? AND gr_id =?";
        String[] wa = new String[]{String.valueOf(BaseApplication.instance.getCurrentUser().id), String.valueOf(g.recordType)};

        ContentValues cv = new ContentValues();
        cv.put("gr_weight", g.weightKg);
        cv.put("gr_height", g.heightCm);
        cv.put("gr_head_cir", g.headCm);
        cv.put("gr_ct", g.timeMillis);
        conn.update("growth_record", cv, sql, wa);
    }

    public void insertGrowthRecord(DbConnection conn, MeasureItem g) {
        ContentValues cv = new ContentValues();
        cv.put("gr_weight", g.weightKg);
        cv.put("gr_height", g.heightCm);
        cv.put("gr_head_cir", g.headCm);
        cv.put("gr_ct", g.timeMillis);

        // gr_user_id comes from g.sequence here, while every other method uses the current user's
        // id.
        cv.put("gr_id", g.recordType);
        cv.put("gr_user_id", g.sequence);

        conn.insert("growth_record", null, cv);
    }

    public void deleteGrowthRecord(DbConnection conn, MeasureItem g) {
        String sql = "gr_user_id =? AND gr_id =?";
        String[] wa = new String[]{String.valueOf(BaseApplication.instance.getCurrentUser().id), String.valueOf(g.recordType)};
        conn.delete("growth_record", sql, wa);
    }

    /**
     * With the newest-first order, the first row is the one with the largest gr_ct. The method
     * returns null when the user has no rows.
     */
    public MeasureItem queryLatestGrowthRecord(DbConnection conn) {
        MeasureItem item = null;

        Cursor cursor = conn.query(
                "growth_record",
                null,
                "gr_user_id =?",
                new String[]{String.valueOf(BaseApplication.instance.getCurrentUser().id)},
                null, null,
                "gr_ct DESC "
        );

        if (cursor != null) {
            if (cursor.moveToNext()) {
                int gid = cursor.getInt(cursor.getColumnIndex("gr_id"));
                double weight = cursor.getDouble(cursor.getColumnIndex("gr_weight"));
                double height = cursor.getDouble(cursor.getColumnIndex("gr_height"));
                double headCir = cursor.getDouble(cursor.getColumnIndex("gr_head_cir"));
                long time = cursor.getLong(cursor.getColumnIndex("gr_ct"));
                item = new MeasureItem(gid, BaseApplication.instance.getCurrentUser().id, weight, height, headCir, time);
            }
        }
        conn.closeCursor(cursor);

        return item;
    }

}
