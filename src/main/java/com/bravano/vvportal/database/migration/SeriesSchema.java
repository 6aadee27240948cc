/*
 * Builds the series table whole, or extends an older one column group at a time through the add
 * methods. The full create already includes every added column, so the add methods fit only tables
 * from an earlier schema, and existing rows receive each new column's DEFAULT.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class SeriesSchema {

    public static void createSeriesTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE series("
                + "series_id INTEGER DEFAULT 0,"
                + "series_app_id INTEGER DEFAULT 0,"
                + "series_identifier TEXT DEFAULT '',"
                + "series_company_id INTEGER DEFAULT 0,"
                + "series_company_identifier TEXT DEFAULT '',"
                + "series_name TEXT DEFAULT '',"
                + "series_short_name TEXT DEFAULT '',"
                + "series_type INTEGER DEFAULT 0,"
                + "series_cover TEXT DEFAULT '',"
                + "series_book_id TEXT DEFAULT '',"
                + "series_sell_status INTEGER DEFAULT 0,"
                + "series_current_price REAL DEFAULT 0,"
                + "series_original_price REAL DEFAULT 0,"
                + "series_url TEXT DEFAULT '',"
                + "series_channel_cover TEXT DEFAULT '',"
                + "series_thumb TEXT DEFAULT '',"
                + "update_time INTEGER DEFAULT 0,"
                + "series_valid_period INTEGER DEFAULT 0,"
                + "series_intro TEXT DEFAULT '',"
                + "series_page_id INTEGER DEFAULT 0,"
                + "secondary_status INTEGER DEFAULT 0"
                + ")");
        db.execSQL("CREATE INDEX tbl_series_si ON series(series_id)");
        // Sharing createSeriesPageIndex keeps the tbl_series_pi definition in one place for both
        // fresh and upgraded tables.
        createSeriesPageIndex(db);
    }

    /**
     * This needs series_page_id to exist, so on an upgraded table it can only follow
     * addSeriesIntroAndPageId; it also throws if tbl_series_pi already exists, as it does after
     * createSeriesTable.
     */
    public static void createSeriesPageIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX tbl_series_pi ON series(series_page_id)");
    }

    public static void addSeriesValidPeriod(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE series ADD series_valid_period INTEGER DEFAULT 0");
    }

    public static void addSeriesSecondaryStatus(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE series ADD secondary_status INTEGER DEFAULT 0");
    }

    public static void addSeriesIntroAndPageId(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE series ADD series_intro TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE series ADD series_page_id INTEGER DEFAULT 0");
    }

    public static void addSeriesShortName(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE series ADD series_short_name TEXT DEFAULT ''");
    }

    public static void addSeriesAppId(SQLiteDatabase db) {
        // Existing rows all take the literal 1503998927 as series_app_id, instead of the 0 the
        // other added columns use.
        db.execSQL("ALTER TABLE series ADD series_app_id INTEGER  DEFAULT 1503998927");
    }
}
