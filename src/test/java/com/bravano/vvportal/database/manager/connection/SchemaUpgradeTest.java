/*
 * Checks the database schema migrations under Robolectric. The first test writes a version-1 main
 * database file by hand, opens it through DatabaseManager so it is upgraded, and compares every
 * listed table's column names with those of an in-memory database built by
 * MainDatabaseHelper.onCreate. The second test applies the category schema helpers to an in-memory
 * database and reads back the defaults they give the new columns. The third writes an old
 * classroom media_list table and checks that opening it through ClassroomDatabaseHolder adds two
 * columns. Each test closes what it opened in a finally block.
 */
package com.bravano.vvportal.database.manager.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.migration.BookShelfSchema;
import com.bravano.vvportal.database.migration.CategoryChildSchema;
import com.bravano.vvportal.database.migration.CategoryNewSchema;
import com.bravano.vvportal.database.migration.WebUrlSchema;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class SchemaUpgradeTest {

    private static final String[] TABLES = {"book_shelf", "buy_record", "category_new", "category_child_new", "series",
            "service", "web_url", "category", "category_child"};

    @Test
    public void firstSchemaIsUpgradedToTheTablesOfANewInstall() {
        BaseApplication app = BaseApplication.instance;
        // Deleting first means openOrCreateDatabase starts from an empty file rather than one an
        // earlier test already upgraded.
        app.deleteDatabase(MainDatabaseHelper.NAME);
        // Opening the file directly runs no helper, so the tables below are exactly the old
        // layout.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(MainDatabaseHelper.NAME), null);
        old.execSQL("CREATE TABLE category(category_id INTEGER DEFAULT 0,category_name TEXT DEFAULT '')");
        old.execSQL("CREATE TABLE category_child(category_child_id INTEGER DEFAULT 0)");
        // The schema helpers are reused here so the old book_shelf and legacy web_url tables match
        // what the upgrade starts from.
        BookShelfSchema.createBookShelfTable(old);
        WebUrlSchema.createWebUrlTableLegacy(old);
        old.execSQL("CREATE TABLE buy_record(id INTEGER DEFAULT 0,type INTEGER DEFAULT 0,company_id INTEGER DEFAULT 0,"
                + "company_identifier TEXT DEFAULT '',identifier TEXT DEFAULT '',member_id INTEGER DEFAULT 0,"
                + "price REAL DEFAULT 0,name TEXT DEFAULT '',author TEXT DEFAULT '',cover TEXT DEFAULT '',"
                + "category_name TEXT DEFAULT '',buy_company_id INTEGER DEFAULT 0,time INTEGER DEFAULT 0)");
        old.execSQL("CREATE TABLE series(series_id INTEGER DEFAULT 0,series_identifier TEXT DEFAULT '',"
                + "series_company_id INTEGER DEFAULT 0,series_company_identifier TEXT DEFAULT '',series_name TEXT DEFAULT '',"
                + "series_type INTEGER DEFAULT 0,series_cover TEXT DEFAULT '',series_book_id TEXT DEFAULT '',"
                + "series_sell_status INTEGER DEFAULT 0,series_current_price REAL DEFAULT 0,"
                + "series_original_price REAL DEFAULT 0,series_url TEXT DEFAULT '',series_channel_cover TEXT DEFAULT '',"
                + "series_thumb TEXT DEFAULT '',update_time INTEGER DEFAULT 0)");
        old.execSQL("CREATE TABLE service(service_id INTEGER DEFAULT 0,service_member_id INTEGER DEFAULT 0,"
                + "service_title TEXT DEFAULT '',service_date INTEGER DEFAULT 0,service_content TEXT DEFAULT '',"
                + "service_url TEXT DEFAULT '',service_read_type INTEGER DEFAULT 0)");
        // Version 1 is the starting point the upgrade is expected to work from when the manager
        // opens this file.
        old.setVersion(1);
        // Closed before the manager opens the same file, so only one connection holds it during
        // the upgrade.
        old.close();

        DbConnection upgraded = DatabaseManager.getInstance().openDatabase();
        // A null path gives an in-memory database that serves as the reference for a new install.
        SQLiteDatabase fresh = SQLiteDatabase.create(null);
        // Calling onCreate directly builds the new-install tables without touching the file on
        // disk.
        new MainDatabaseHelper(app).onCreate(fresh);
        try {
            for (String table : TABLES) {
                // Column names are compared as sorted sets, so column order and types are not
                // checked; the table name is the failure message.
                assertEquals(table, columns(fresh.rawQuery("PRAGMA table_info(" + table + ")", null)),
                        columns(upgraded.rawQuery("PRAGMA table_info(" + table + ")", null)));
            }
        } finally {
            fresh.close();
            // Pairs with the openDatabase call above.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void categoryTablesGainCompanyAndAppColumnsWithTheIdentifiersAsDefaults() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            CategoryNewSchema.createCategoryNewTableBasic(db);
            // The same numeric id and identifiers go to both tables, so both sets of added columns
            // share one default.
            CategoryNewSchema.addCategoryNewCompanyAndApp(db, 3, "cn.touchv", "abgs-SD1");
            CategoryChildSchema.createCategoryChildNewTableBasic(db);
            CategoryChildSchema.addCategoryChildCompanyAndApp(db, 3, "cn.touchv", "abgs-SD1");
            // Only the key column is given, so every other column takes its default value.
            db.execSQL("INSERT INTO category_new (category_id) VALUES (1)");
            db.execSQL("INSERT INTO category_child_new (category_child_id) VALUES (1)");
            // Both tables hold one row, so the cross join yields exactly one row with columns from
            // both.
            Cursor c = db.rawQuery("SELECT category_company_identifier, category_app_identifier, category_child_app_identifier"
                    + " FROM category_new, category_child_new", null);
            c.moveToNext();
            // Joining three values into one string lets a single assertion show all of them; the
            // second identifier is expected as the default in both tables.
            assertEquals("cn.touchv abgs-SD1 abgs-SD1", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
            c.close();
        } finally {
            db.close();
        }
    }

    @Test
    public void classroomMediaListGainsSubtitleAndStateOnUpgrade() {
        BaseApplication app = BaseApplication.instance;
        // Deleting first means the file starts empty, so the table below is the only one present.
        app.deleteDatabase(ClassroomDatabaseHelper.NAME);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(ClassroomDatabaseHelper.NAME), null);
        old.execSQL("CREATE TABLE media_list(media_id INTEGER DEFAULT 0 PRIMARY KEY,media_type INTEGER DEFAULT 0,"
                + "media_url TEXT DEFAULT '',media_file_size INTEGER DEFAULT 0,media_book_id INTEGER DEFAULT 0)");
        // The version stored here is what the holder's open path upgrades from.
        old.setVersion(1);
        old.close();

        try {
            Set<String> columns = columns(ClassroomDatabaseHolder.getInstance().openDatabase()
                    .rawQuery("PRAGMA table_info(media_list)", null));
            assertTrue(columns.contains("media_subtitle_url") && columns.contains("media_file_state"));
        } finally {
            ClassroomDatabaseHolder.getInstance().closeDatabase();
        }
    }

    private static Set<String> columns(Cursor c) {
        Set<String> names = new TreeSet<>();
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        return names;
    }
}
