/*
 * Changes the older category table by adding category_cover_url or dropping the table; each
 * statement throws if the table is absent.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class CategoryLegacySchema {

    public static void addCategoryCoverUrl(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE category ADD category_cover_url TEXT DEFAULT ''");
    }

    public static void dropCategoryTable(SQLiteDatabase db){
        db.execSQL(" DROP TABLE category");
    }
}
