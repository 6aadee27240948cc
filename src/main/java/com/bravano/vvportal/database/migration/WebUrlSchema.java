/*
 * Manages the web_url table across schema stages: createWebUrlTableLegacy builds the early
 * 14-column form, createWebUrlTable builds the full 35-column form, and the add methods grow the
 * early form into the full one. The index changes along the way: the legacy tbl_web_url on
 * service_id and service_type gives way to tbl_web_url_id_ty_or_st_si, which addWebUrlBookColumns
 * later rebuilds to include book_id. Each DROP INDEX names an index that only an earlier step
 * creates, so on an upgraded table addWebUrlTimeAndShareColumns must run before
 * addWebUrlBookColumns.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class WebUrlSchema {

    public static void createWebUrlTableLegacy(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE web_url("
                + "id INTEGER DEFAULT 0,"
                + "series_id INTEGER DEFAULT 0,"
                + "title TEXT DEFAULT '',"
                + "summary TEXT DEFAULT '',"
                + "web_order INTEGER DEFAULT 0,"
                + "service_type INTEGER DEFAULT 0,"
                + "service_id INTEGER DEFAULT 0,"
                + "type INTEGER DEFAULT 0,"
                + "item_type INTEGER DEFAULT 0,"
                + "extend INTEGER DEFAULT 0,"
                + "up_count INTEGER DEFAULT 0,"
                + "url TEXT DEFAULT '',"
                + "web_from TEXT DEFAULT '',"
                + "image_url TEXT DEFAULT ''"
                + ")");
        db.execSQL("CREATE INDEX tbl_web_url ON web_url(service_id,service_type)");
    }

    public static void createWebUrlTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE web_url(" +
                "id INTEGER DEFAULT 0," +
                "series_id INTEGER DEFAULT 0," +
                "title TEXT DEFAULT ''," +
                "summary TEXT DEFAULT ''," +
                "web_order INTEGER DEFAULT 0," +
                "service_type INTEGER DEFAULT 0," +
                "service_id INTEGER DEFAULT 0," +
                "type INTEGER DEFAULT 0," +
                "item_type INTEGER DEFAULT 0," +
                "extend INTEGER DEFAULT 0," +
                "up_count INTEGER DEFAULT 0," +
                "url TEXT DEFAULT ''," +
                "web_from TEXT DEFAULT ''," +
                "image_url TEXT DEFAULT ''," +
                "start_time INTEGER DEFAULT 0," +
                "start_time_str TEXT DEFAULT ''," +
                "end_time INTEGER DEFAULT 0," +
                "end_time_str TEXT DEFAULT ''," +
                "show_title INTEGER DEFAULT 0," +
                "show_praise INTEGER DEFAULT 0," +
                "show_comment INTEGER DEFAULT 0," +
                "show_share INTEGER DEFAULT 0," +
                "image_position INTEGER DEFAULT 0," +
                "comment_count INTEGER DEFAULT 0," +
                "share_count INTEGER DEFAULT 0," +
                "journal_img_url TEXT DEFAULT ''," +
                "create_time INTEGER DEFAULT 0," +
                "book_id INTEGER DEFAULT -1," +
                "bgm_url TEXT DEFAULT ''," +
                "bgm_name TEXT DEFAULT ''," +
                "bgm_time TEXT DEFAULT ''," +
                "show_read INTEGER DEFAULT 0," +
                "show_source INTEGER DEFAULT 0," +
                "show_time INTEGER DEFAULT 0," +
                "read_count INTEGER DEFAULT 0" +
                ")");
        // Unlike the legacy create, the full table gets the book_id index directly, so neither
        // DROP INDEX path applies afterward and addWebUrlBookColumns would fail on duplicate
        // columns.
        createWebUrlIdIndex(db);
    }

    /**
     * book_id is the third indexed column, so this works only once book_id exists, which holds
     * after createWebUrlTable and after the ALTER in addWebUrlBookColumns.
     */
    private static void createWebUrlIdIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX tbl_web_url_id_ty_or_st_si ON web_url(id,web_order,book_id,series_id,service_id,service_type)");
    }

    public static void addWebUrlCreateTime(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE web_url ADD create_time INTEGER DEFAULT 0");
    }

    public static void addWebUrlBookColumns(SQLiteDatabase db) {
        // book_id defaults to -1, not 0, so rows stored before this column existed read -1.
        db.execSQL("ALTER TABLE web_url ADD book_id INTEGER DEFAULT -1");
        db.execSQL("ALTER TABLE web_url ADD bgm_url TEXT DEFAULT ''");

        // The old index has to go first because CREATE INDEX throws on an existing name; the
        // rebuild then places book_id between web_order and series_id.
        db.execSQL(" DROP INDEX tbl_web_url_id_ty_or_st_si");
        createWebUrlIdIndex(db);
    }

    public static void addWebUrlBgmInfo(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE web_url ADD bgm_name TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE web_url ADD bgm_time TEXT DEFAULT ''");
    }

    public static void addWebUrlShowColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE web_url ADD show_time INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD show_read INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD show_source INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD read_count INTEGER DEFAULT 0");
    }

    public static void addWebUrlTimeAndShareColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE web_url ADD start_time INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD start_time_str TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE web_url ADD end_time INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD end_time_str TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE web_url ADD show_title INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD show_praise INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD show_comment INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD show_share INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD image_position INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD comment_count INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD share_count INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD journal_img_url TEXT DEFAULT ''");

        // This replaces the legacy index; tbl_web_url exists only on tables from
        // createWebUrlTableLegacy, so this DROP throws on a table from createWebUrlTable.
        db.execSQL(" DROP INDEX tbl_web_url");
        // This first form of the index leaves out book_id, which the table may not have yet;
        // addWebUrlBookColumns later drops it and recreates it with book_id.
        db.execSQL("CREATE INDEX tbl_web_url_id_ty_or_st_si ON web_url(id,web_order,series_id,service_id,service_type)");
    }
}
