/*
 * Builds the book_shelf table, with every column an integer defaulting to 0, plus one composite
 * index.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class BookShelfSchema {

    public static void createBookShelfTable(SQLiteDatabase db) {
        // A plain CREATE TABLE throws if book_shelf already exists, so this belongs only on a
        // database that lacks it.
        db.execSQL("CREATE TABLE book_shelf("
                + "member_id INTEGER DEFAULT 0,"
                + "id INTEGER DEFAULT 0,"
                + "type INTEGER DEFAULT 0,"
                + "item_add_book_count INTEGER DEFAULT 0,"
                + "add_time INTEGER DEFAULT 0,"
                + "order_no INTEGER DEFAULT 0"
                + ")");
        db.execSQL("CREATE INDEX tbl_bs_id_mem_id_type_add_time ON book_shelf(id,member_id,add_time)");
    }
}
