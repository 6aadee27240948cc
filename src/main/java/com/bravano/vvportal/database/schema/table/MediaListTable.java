/*
 * Creates media_list with per-column defaults and a composite index, or adds its subtitle and
 * state columns to a table lacking them.
 */
package com.bravano.vvportal.database.schema.table;

import android.database.sqlite.SQLiteDatabase;

public class MediaListTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE media_list(media_id INTEGER DEFAULT 0 PRIMARY KEY,media_type INTEGER DEFAULT 0,media_url TEXT DEFAULT '',media_file_size INTEGER DEFAULT 0,media_book_id INTEGER DEFAULT 0,media_subtitle_url TEXT DEFAULT '',media_file_state INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_media_list_mi_mbi_mt ON media_list(media_id,media_book_id,media_type)");
    }

    /**
     * SQLite rejects a duplicate column name, so this fails on a table made by createTable.
     */
    public static void addSubtitleAndStateColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE media_list ADD media_subtitle_url TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE media_list ADD media_file_state INTEGER DEFAULT 0");
    }
}
