/*
 * Creates category_child_new in either a full form or a basic form without the company and app
 * columns, and addCategoryChildCompanyAndApp brings the basic form up to the full one. Both create
 * methods issue the same CREATE TABLE and CREATE INDEX names, so only one of them can run on a
 * given database.
 */
package com.bravano.vvportal.database.migration;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class CategoryChildSchema {

    public static void createCategoryChildNewTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category_child_new("
                + "category_child_id INTEGER DEFAULT 0,"
                + "category_child_app_id INTEGER DEFAULT 0,"
                + "category_child_app_identifier TEXT DEFAULT '',"
                + "category_child_company_id INTEGER DEFAULT 0,"
                + "category_child_company_identifier TEXT DEFAULT '',"
                + "category_channel_id INTEGER DEFAULT 0,"
                + "category_parent_id INTEGER DEFAULT 0,"
                + "category_name TEXT DEFAULT '',"
                + "category_book_count INTEGER DEFAULT 0,"
                + "category_open_book_count INTEGER DEFAULT 0,"
                + "category_order INTEGER DEFAULT 0,"
                + "category_cover_url TEXT DEFAULT ''"
                + ")");
        db.execSQL("CREATE INDEX tbl_category_child_new_id_ci_pi_or ON category_child_new(category_child_id,category_channel_id,category_parent_id,category_order)");
    }

    /**
     * The column defaults come from the arguments, so every row already in the table takes
     * companyId, companyIdentifier and appIdentifier, while the app id default is a fixed literal.
     * Run this only after createCategoryChildNewTableBasic, because the full create already has
     * these four columns.
     */
    public static void addCategoryChildCompanyAndApp(SQLiteDatabase db, int companyId, String companyIdentifier,
                                                     String appIdentifier) {
        // companyId is an int, so concatenating it yields a bare numeric literal; the two text
        // defaults go through sqlEscapeString, which quotes them and doubles any embedded single
        // quote, so ab'c becomes 'ab''c'.
        db.execSQL("ALTER TABLE category_child_new ADD category_child_company_id INTEGER  DEFAULT " + companyId);
        db.execSQL("ALTER TABLE category_child_new ADD category_child_company_identifier TEXT  DEFAULT " + DatabaseUtils.sqlEscapeString(companyIdentifier));
        db.execSQL("ALTER TABLE category_child_new ADD category_child_app_id INTEGER  DEFAULT 1503998927");
        db.execSQL("ALTER TABLE category_child_new ADD category_child_app_identifier TEXT  DEFAULT " + DatabaseUtils.sqlEscapeString(appIdentifier));
    }

    public static void createCategoryChildNewTableBasic(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category_child_new("
                + "category_child_id INTEGER DEFAULT 0,"
                + "category_channel_id INTEGER DEFAULT 0,"
                + "category_parent_id INTEGER DEFAULT 0,"
                + "category_name TEXT DEFAULT '',"
                + "category_book_count INTEGER DEFAULT 0,"
                + "category_open_book_count INTEGER DEFAULT 0,"
                + "category_order INTEGER DEFAULT 0,"
                + "category_cover_url TEXT DEFAULT ''"
                + ")");
        db.execSQL("CREATE INDEX tbl_category_child_new_id_ci_pi_or ON category_child_new(category_child_id,category_channel_id,category_parent_id,category_order)");
    }
}
