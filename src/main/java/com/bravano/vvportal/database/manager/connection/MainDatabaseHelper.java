/*
 * Creates and upgrades the main SQLite file vvportal.db through SQLiteOpenHelper. onCreate builds
 * the full version 4 schema at once: seven tables come from the migration schema classes and the
 * rest from literal CREATE TABLE statements, each with column defaults of 0 or ''. onUpgrade walks
 * an older database forward with cumulative blocks guarded by oldVersion < 2, < 3 and < 4. A
 * version 1 database therefore runs all three blocks in order, while a version 3 database runs
 * only the last. Any new table or column has to appear both in onCreate and in a new upgrade
 * block.
 */
package com.bravano.vvportal.database.manager.connection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.database.migration.BookShelfSchema;
import com.bravano.vvportal.database.migration.BuyRecordSchema;
import com.bravano.vvportal.database.migration.CategoryChildDrop;
import com.bravano.vvportal.database.migration.CategoryChildSchema;
import com.bravano.vvportal.database.migration.CategoryLegacySchema;
import com.bravano.vvportal.database.migration.CategoryNewSchema;
import com.bravano.vvportal.database.migration.SeriesSchema;
import com.bravano.vvportal.database.migration.ServiceSchema;
import com.bravano.vvportal.database.migration.WebUrlSchema;

public class MainDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The name differs from classroom.db, so the two helpers keep separate database files.
     */
    static final String NAME = "vvportal.db";

    /**
     * Raising this number is what makes existing installs run onUpgrade; each new value needs its
     * own oldVersion < N block below.
     */
    static final int VERSION = 4;

    public MainDatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Six of these seven classes also supply changes in onUpgrade. A fresh install runs none
        // of those changes, so these create methods must already contain everything the upgrades
        // add.
        BookShelfSchema.createBookShelfTable(db);
        BuyRecordSchema.createBuyRecordTable(db);
        CategoryNewSchema.createCategoryNewTable(db);
        CategoryChildSchema.createCategoryChildNewTable(db);
        SeriesSchema.createSeriesTable(db);
        ServiceSchema.createServiceTable(db);
        WebUrlSchema.createWebUrlTable(db);
        // No table here declares a primary key, a UNIQUE or a NOT NULL constraint, so duplicate
        // rows and repeated ids are accepted, and any uniqueness is up to the code that writes
        // them.
        db.execSQL("CREATE TABLE book(book_id INTEGER DEFAULT 0,book_name TEXT DEFAULT '',book_type INTEGER DEFAULT 0,"
                + "book_company_id INTEGER DEFAULT 0,book_company_identifier TEXT DEFAULT '',book_identifier TEXT DEFAULT '',"
                + "book_cover TEXT DEFAULT '',book_author TEXT DEFAULT '',book_price REAL DEFAULT 0,book_intro TEXT DEFAULT '',"
                + "book_category_id INTEGER DEFAULT 0,book_width INTEGER DEFAULT 0,book_height INTEGER DEFAULT 0,"
                + "book_page_count INTEGER DEFAULT 0,book_trial INTEGER DEFAULT 0,update_time INTEGER DEFAULT 0,"
                + "create_time INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE member(member_id INTEGER DEFAULT 0,member_type INTEGER DEFAULT 0,"
                + "member_group_id INTEGER DEFAULT 0,member_role INTEGER DEFAULT 0,member_name TEXT DEFAULT '',"
                + "member_token TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE page_item(page_id INTEGER DEFAULT 0,item_id INTEGER DEFAULT 0,item_type INTEGER DEFAULT 0,"
                + "item_order INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE message(message_id INTEGER DEFAULT 0,message_member_id INTEGER DEFAULT 0,"
                + "message_title TEXT DEFAULT '',message_content TEXT DEFAULT '',message_url TEXT DEFAULT '',"
                + "message_date INTEGER DEFAULT 0,message_read INTEGER DEFAULT 0,message_type INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE search_keyword(keyword TEXT DEFAULT '',keyword_order INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE search_record(keyword TEXT DEFAULT '',search_time INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE menu_list(menu_id INTEGER DEFAULT 0,menu_name TEXT DEFAULT '',"
                + "menu_type INTEGER DEFAULT 0,menu_url TEXT DEFAULT '',menu_order INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE rel_web_url_series(web_url_id INTEGER DEFAULT 0,series_id INTEGER DEFAULT 0,"
                + "service_id INTEGER DEFAULT 0,service_type INTEGER DEFAULT 0,web_order INTEGER DEFAULT 0,"
                + "app_id INTEGER DEFAULT 0,series_secondary_status INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE send_user_tag(sut_user_id INTEGER DEFAULT 0,sut_service_id INTEGER DEFAULT 0,"
                + "sut_service_type INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE page_column(channel_id INTEGER DEFAULT 0,book_id INTEGER DEFAULT 0,"
                + "column_count INTEGER DEFAULT 0,column_is_over INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE point_record(assignment_id INTEGER DEFAULT 0,user_id INTEGER DEFAULT 0,"
                + "point INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE growth_record(gr_id INTEGER DEFAULT 0,gr_user_id INTEGER DEFAULT 0,"
                + "gr_weight REAL DEFAULT 0,gr_height REAL DEFAULT 0,gr_head_cir REAL DEFAULT 0,gr_ct INTEGER DEFAULT 0)");
        // period_goods keeps its price values (current, original, discount, part and team-buy) as
        // REAL and all other values as INTEGER, apart from one TEXT memo column.
        db.execSQL("CREATE TABLE period_goods(period_goods_id INTEGER DEFAULT 0,period_goods_item_id INTEGER DEFAULT 0,"
                + "period_goods_item_type INTEGER DEFAULT 0,period_goods_status INTEGER DEFAULT 0,"
                + "period_goods_start INTEGER DEFAULT 0,period_goods_end INTEGER DEFAULT 0,"
                + "period_goods_is_active INTEGER DEFAULT 0,period_goods_enable INTEGER DEFAULT 0,"
                + "period_goods_days INTEGER DEFAULT 0,period_goods_cur_price REAL DEFAULT 0,"
                + "period_goods_ori_price REAL DEFAULT 0,period_goods_discount_start INTEGER DEFAULT 0,"
                + "period_goods_discount_end INTEGER DEFAULT 0,period_goods_discount_price REAL DEFAULT 0,"
                + "period_goods_discount_status INTEGER DEFAULT 0,period_goods_charge INTEGER DEFAULT 0,"
                + "period_goods_item_memo TEXT DEFAULT '',period_goods_item_source INTEGER DEFAULT 0,"
                + "period_goods_item_trial INTEGER DEFAULT 0,period_goods_sale_channel INTEGER DEFAULT 0,"
                + "period_sale_part_status INTEGER DEFAULT 0,period_sale_whole_status INTEGER DEFAULT 0,"
                + "period_update_time INTEGER DEFAULT 0,period_goods_part_status INTEGER DEFAULT 0,"
                + "period_goods_part_days INTEGER DEFAULT 0,period_goods_part_start INTEGER DEFAULT 0,"
                + "period_goods_part_end INTEGER DEFAULT 0,period_goods_part_price REAL DEFAULT 0,"
                + "period_goods_part_discount_price REAL DEFAULT 0,period_goods_part_discount_status INTEGER DEFAULT 0,"
                + "period_goods_part_discount_start INTEGER DEFAULT 0,period_goods_part_discount_end INTEGER DEFAULT 0,"
                + "pg_team_buy_status INTEGER DEFAULT 0,pg_team_buy_price REAL DEFAULT 0,"
                + "pg_team_buy_times INTEGER DEFAULT 0,pg_team_buy_total INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE alipay(id INTEGER DEFAULT 0,identifier TEXT DEFAULT '',type INTEGER DEFAULT 0,"
                + "company_id INTEGER DEFAULT 0,company_identifier TEXT DEFAULT '',member_id INTEGER DEFAULT 0,"
                + "pay_status INTEGER DEFAULT 0,order_no TEXT DEFAULT '',time INTEGER DEFAULT 0,name TEXT DEFAULT '',"
                + "price REAL DEFAULT 0,pay_method INTEGER DEFAULT 0,pay_order_period_goods_id INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE book_intro(book_id INTEGER DEFAULT 0,book_intr TEXT DEFAULT '',book_intr2 TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE book_progress(progress_book_id INTEGER DEFAULT 0,progress_group_id INTEGER DEFAULT 0,"
                + "progress_page INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Brings a version 1 database to version 2 through calls on five schema classes. It runs
        // before the blocks below, so later blocks may rely on what it adds.
        if (oldVersion < 2) {
            // CategoryLegacySchema is altered here and dropped in the version 3 block; a database
            // going from 1 to 4 does both, in that order.
            CategoryLegacySchema.addCategoryCoverUrl(db);
            ServiceSchema.addServiceType(db);
            SeriesSchema.addSeriesValidPeriod(db);
            BuyRecordSchema.addBuyRecordValidPeriod(db);
            WebUrlSchema.addWebUrlCreateTime(db);
            WebUrlSchema.addWebUrlTimeAndShareColumns(db);
        }
        // Version 2 to 3: the two new category tables are created before the old category tables
        // are dropped, and the version 4 block then adds further columns to the new ones.
        if (oldVersion < 3) {
            // Uses the Basic create methods rather than the ones onCreate calls, because the
            // version 4 block still adds columns to these tables, and SQLite rejects ADD COLUMN
            // for a column that already exists.
            CategoryNewSchema.createCategoryNewTableBasic(db);
            CategoryChildSchema.createCategoryChildNewTableBasic(db);
            CategoryLegacySchema.dropCategoryTable(db);
            CategoryChildDrop.dropCategoryChildTable(db);
            SeriesSchema.addSeriesSecondaryStatus(db);
            BuyRecordSchema.addBuyRecordGoodsType(db);
            BuyRecordSchema.addBuyRecordPeriodColumns(db);
            WebUrlSchema.addWebUrlBookColumns(db);
            WebUrlSchema.addWebUrlBgmInfo(db);
        }
        // Version 3 to 4; this is the only block a version 3 database runs.
        if (oldVersion < 4) {
            CategoryNewSchema.addCategoryNewCoverFields(db);
            // Both new category tables receive the same three arguments, 0, "" and "", so their
            // added columns are filled alike.
            CategoryNewSchema.addCategoryNewCompanyAndApp(db, 0, "", "");
            CategoryChildSchema.addCategoryChildCompanyAndApp(db, 0, "", "");
            SeriesSchema.addSeriesIntroAndPageId(db);
            // Placed after addSeriesIntroAndPageId, so the index is built only once the column
            // additions before it in this block are in place.
            SeriesSchema.createSeriesPageIndex(db);
            SeriesSchema.addSeriesShortName(db);
            SeriesSchema.addSeriesAppId(db);
            BuyRecordSchema.addBuyRecordPartWholeColumns(db);
            BuyRecordSchema.addBuyRecordTeamBuyColumns(db);
            BuyRecordSchema.addBuyRecordIsActive(db);
            BuyRecordSchema.addBuyRecordOrgColumns(db);
            WebUrlSchema.addWebUrlShowColumns(db);
        }
    }
}
