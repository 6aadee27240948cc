/*
 * Defines the buy_record table in two ways: createBuyRecordTable builds it whole with its index,
 * and each add method extends an older table with one group of columns through ALTER TABLE ADD.
 * The full create already holds every column the add methods add, so the add methods fit only
 * tables built by an earlier, narrower schema, because SQLite rejects adding a column that already
 * exists. Rows already stored take each new column's DEFAULT, so old records read 0, 0.0 or '' in
 * the new fields.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class BuyRecordSchema {

    /**
     * Builds the complete current table; after this, no add method in this class can run on the
     * same table, since each would hit a duplicate column.
     */
    public static void createBuyRecordTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE buy_record("
                + "id INTEGER DEFAULT 0,"
                + "type INTEGER DEFAULT 0,"
                + "company_id INTEGER DEFAULT 0,"
                + "company_identifier TEXT DEFAULT '',"
                + "identifier TEXT DEFAULT '',"
                + "member_id INTEGER DEFAULT 0,"
                + "price REAL DEFAULT 0,"
                + "name TEXT DEFAULT '',"
                + "author TEXT DEFAULT '',"
                + "cover TEXT DEFAULT '',"
                + "category_name TEXT DEFAULT '',"
                + "buy_company_id INTEGER DEFAULT 0,"
                + "goods_type INTEGER DEFAULT 0,"
                + "valid_period INTEGER DEFAULT 0,"
                + "buy_record_period_goods_id INTEGER DEFAULT 0,"
                + "time INTEGER DEFAULT 0,"
                + "expiration_time INTEGER DEFAULT 0,"
                + "start_time INTEGER DEFAULT 0,"
                + "part_whole_status INTEGER DEFAULT 0,"
                + "buy_lesson_id TEXT DEFAULT '',"
                + "buy_app_id INTEGER DEFAULT 0,"
                + "item_buy_price REAL DEFAULT 0,"
                + "buy_team_buy_status INTEGER DEFAULT 0,"
                + "buy_team_status INTEGER DEFAULT 0,"
                + "buy_team_buy_price REAL DEFAULT 0,"
                + "buy_team_buy_times INTEGER DEFAULT 0,"
                + "buy_team_buy_total INTEGER DEFAULT 0,"
                + "buy_team_buy_end INTEGER DEFAULT 0,"
                + "buy_team_buy_id INTEGER DEFAULT 0,"
                + "buy_team_buy_cnt INTEGER DEFAULT 0,"
                + "buy_is_active INTEGER DEFAULT 0,"
                + "buy_org_id INTEGER DEFAULT 0,"
                + "buy_org_type INTEGER DEFAULT 0"
                + ")");
        // The index leads with id and then type, so lookups by id, or by id and type, use it well;
        // a filter on member_id or buy_company_id alone does not match its leading column.
        db.execSQL("CREATE INDEX tbl_buy_record_i_t_mi_bci ON buy_record(id,type,member_id,buy_company_id)");
    }

    public static void addBuyRecordGoodsType(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE buy_record ADD goods_type INTEGER DEFAULT 0");
    }

    /**
     * Each execSQL commits on its own unless the caller holds a transaction, so a failure on a
     * later statement leaves the earlier columns added.
     */
    public static void addBuyRecordPartWholeColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE buy_record ADD part_whole_status INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD buy_lesson_id TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE buy_record ADD buy_app_id INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD item_buy_price REAL DEFAULT 0");
    }

    public static void addBuyRecordTeamBuyColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE buy_record ADD buy_team_buy_status INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD buy_team_status INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD buy_team_buy_price REAL DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD buy_team_buy_times INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD buy_team_buy_total INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD buy_team_buy_end INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD buy_team_buy_id INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD buy_team_buy_cnt INTEGER DEFAULT 0");
    }

    public static void addBuyRecordValidPeriod(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE buy_record ADD valid_period INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD expiration_time INTEGER DEFAULT 0");
    }

    public static void addBuyRecordIsActive(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE buy_record ADD buy_is_active INTEGER DEFAULT 0");
    }

    public static void addBuyRecordOrgColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE buy_record ADD buy_org_id INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD buy_org_type INTEGER DEFAULT 0");
    }

    /**
     * The full create lists buy_record_period_goods_id and start_time among the middle columns,
     * but ALTER appends them at the end, so column positions differ between fresh and upgraded
     * tables.
     */
    public static void addBuyRecordPeriodColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE buy_record ADD buy_record_period_goods_id INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD start_time INTEGER DEFAULT 0");
    }
}
