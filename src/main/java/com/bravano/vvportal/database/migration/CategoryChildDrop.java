/*
 * Drops category_child along with its indexes, and throws if the table is absent.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class CategoryChildDrop {
    public static void dropCategoryChildTable(SQLiteDatabase db) {
        db.execSQL(" DROP TABLE category_child");
    }
}
