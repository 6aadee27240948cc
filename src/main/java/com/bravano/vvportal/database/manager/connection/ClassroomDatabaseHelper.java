/*
 * Creates and upgrades the SQLite file classroom.db through the SQLiteOpenHelper callbacks.
 * onCreate builds the whole version 2 schema in one pass. Three tables come from the
 * MediaListTable, ParserEncryptInfoTable and TranscodeInfoTable classes, seven one-column tables
 * come from BOOK_TABLES, several come from the createTable helper and the rest from literal CREATE
 * TABLE statements. Every column written here gets a default, 0 for INTEGER and REAL and '' for
 * TEXT, so inserts may leave any of them out. onUpgrade only touches the media list table, and
 * only for databases still at version 1.
 */
package com.bravano.vvportal.database.manager.connection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.database.schema.table.MediaListTable;
import com.bravano.vvportal.database.schema.table.ParserEncryptInfoTable;
import com.bravano.vvportal.database.schema.table.TranscodeInfoTable;

public class ClassroomDatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper; changing it makes the app open a different, empty
     * database instead of the existing one.
     */
    static final String NAME = "classroom.db";

    /**
     * SQLiteOpenHelper compares this with the stored version. Raising it makes existing databases
     * run onUpgrade, while new installs run only onCreate, so onCreate must always produce the
     * newest schema directly.
     */
    static final int VERSION = 2;

    /**
     * Pairs of {table name, column name}; onCreate turns each pair into a table holding just that
     * one INTEGER column defaulting to 0, e.g. {"check_status", "book_id"} becomes CREATE TABLE
     * check_status(book_id INTEGER DEFAULT 0).
     */
    private static final String[][] BOOK_TABLES = {
            {"bookmark", "bookmark_book_id"}, {"epub_bookmark", "bookmark_book_id"},
            {"course_info", "course_id"}, {"course_menu", "course_id"},
            {"check_status", "book_id"}, {"member_answer", "book_id"},
            {"encrypt_media_info", "book_id"}
    };

    /**
     * Builds and runs a CREATE TABLE with the comma-separated integer columns first, each INTEGER
     * DEFAULT 0, then the text columns, each TEXT DEFAULT ''. Names are pasted in exactly as
     * written, so the lists must hold no spaces or quotes, and intColumns needs at least one name.
     */
    private static void createTable(SQLiteDatabase db, String table, String intColumns, String textColumns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table).append("(");
        for (String column : intColumns.split(",")) {
            sql.append(column).append(" INTEGER DEFAULT 0,");
        }
        // An empty text list must yield no columns; String.split on "" returns one empty element,
        // which would add a column with no name.
        for (String column : textColumns.isEmpty() ? new String[0] : textColumns.split(",")) {
            sql.append(column).append(" TEXT DEFAULT '',");
        }
        // Cuts the trailing comma left by the last column before closing the bracket. For example,
        // table "question" with "book_id,link_id,question_type" and "" runs CREATE TABLE
        // question(book_id INTEGER DEFAULT 0,link_id INTEGER DEFAULT 0,question_type INTEGER
        // DEFAULT 0).
        db.execSQL(sql.substring(0, sql.length() - 1) + ")");
    }

    public ClassroomDatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // These three tables take their DDL from their own table classes; MediaListTable is also
        // the class that onUpgrade changes.
        MediaListTable.createTable(db);
        ParserEncryptInfoTable.createTable(db);
        TranscodeInfoTable.createTable(db);
        for (String[] table : BOOK_TABLES) {
            db.execSQL("CREATE TABLE " + table[0] + "(" + table[1] + " INTEGER DEFAULT 0)");
        }
        // download_info gets 21 integer columns and then 12 text columns, in the order listed.
        createTable(db, "download_info", "download_book_id,download_page_count,download_trial_count,download_size,"
                + "download_width,download_height,download_bgm_id,download_bgm_loop,download_page_bgm_loop,"
                + "download_display,download_menu_visible,download_course_type,download_update_time,"
                + "download_orientation,download_type_setting,download_page_show_type,download_ppt_page_show_type,"
                + "download_status,download_auth_time,download_question_font_size,download_pdf_download_active",
                "download_file_name,download_resource_path,download_merge_name,download_key_file_name,"
                + "download_auth_file_name,download_bgm_start,download_bgm_end,download_font_path,"
                + "download_trial_auth_name,download_pdf_mapping_name,download_auth_key_url,download_pdf_download_url");
        createTable(db, "book_link", "link_book_id,link_id,link_page,link_x,link_y,link_w,link_h,"
                + "link_image_show_icon,link_show_type,link_event_type,link_font_size,link_active_font_size,link_order",
                "link_show_value,link_event_value,link_font_color,link_active_font_color");
        createTable(db, "book_link_setting", "link_book_id,link_type,link_display,link_border_opacity,"
                + "link_fill_opacity,link_blink", "link_border_color,link_fill_color");
        createTable(db, "book_menu", "menu_book_id,menu_level,menu_page,menu_order", "menu_value");
        createTable(db, "book_page_bgm", "bgm_id,bgm_book_id,bgm_media_id,bgm_book_page", "bgm_start,bgm_end");
        createTable(db, "book_info", "book_id,book_update_time,book_page_count", "book_identifier");
        // question has only integer columns, so its text list is passed empty.
        createTable(db, "question", "book_id,link_id,question_type", "");
        createTable(db, "answer", "book_id,link_id,answer_correct,answer_order", "answer_text");
        db.execSQL("CREATE TABLE file_info(file_book_id INTEGER DEFAULT 0,file_type INTEGER DEFAULT 0,"
                + "file_lesson_id INTEGER DEFAULT 0,file_position INTEGER DEFAULT 0,file_size INTEGER DEFAULT 0,"
                + "file_path TEXT DEFAULT '',file_status INTEGER DEFAULT 0,file_index INTEGER DEFAULT 0,"
                + "file_resource_id TEXT DEFAULT '',file_sub_type INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE lesson_info(lesson_id INTEGER DEFAULT 0,lesson_course_id INTEGER DEFAULT 0,"
                + "lesson_course_type INTEGER DEFAULT 0,lesson_create_time INTEGER DEFAULT 0,"
                + "lesson_web_id INTEGER DEFAULT 0,lesson_web_service_id INTEGER DEFAULT 0,"
                + "lesson_web_service_type INTEGER DEFAULT 0,lesson_web_service_title TEXT DEFAULT '',"
                + "lesson_web_service_url TEXT DEFAULT '',lesson_name TEXT DEFAULT '',lesson_file_url TEXT DEFAULT '',"
                + "lesson_video_image_url TEXT DEFAULT '',lesson_subtitle_url TEXT DEFAULT '',"
                + "lesson_e_video_id TEXT DEFAULT '',lesson_no INTEGER DEFAULT 0,"
                + "lesson_e_video_service_id INTEGER DEFAULT 0,lesson_has_subtitle INTEGER DEFAULT 0,"
                + "lesson_duration INTEGER DEFAULT 0,lesson_size INTEGER DEFAULT 0,"
                + "lesson_file_download_progress INTEGER DEFAULT 0,lesson_file_status INTEGER DEFAULT 0,"
                + "lesson_width INTEGER DEFAULT 0,lesson_height INTEGER DEFAULT 0,lesson_sub_book_id INTEGER DEFAULT 0,"
                + "lesson_sub_book_identifier TEXT DEFAULT '',lesson_trial_lesson_no INTEGER DEFAULT 0,"
                + "lesson_node_name TEXT DEFAULT '',lesson_node_id INTEGER DEFAULT 0,lesson_icon TEXT DEFAULT '',"
                + "lesson_node_cover TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE epubx_compute_record(compute_record_book_id INTEGER DEFAULT 0,"
                + "compute_record_chapter INTEGER DEFAULT 0,compute_record_page INTEGER DEFAULT 0,"
                + "compute_record_content TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE download_task(task_book_id INTEGER DEFAULT 0,task_user_id INTEGER DEFAULT 0,"
                + "task_width INTEGER DEFAULT 0,task_height INTEGER DEFAULT 0)");
        // record_total_pages is REAL while the other numeric columns here are INTEGER, so it can
        // store fractional values.
        db.execSQL("CREATE TABLE reading_record(record_book_id INTEGER DEFAULT 0,record_lesson_id INTEGER DEFAULT 0,"
                + "record_total_pages REAL DEFAULT 0,record_page_num INTEGER DEFAULT 0,record_viewer INTEGER DEFAULT 0,"
                + "record_cache_path TEXT DEFAULT '',record_duration INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE book_note(note_book_id INTEGER DEFAULT 0,note_name TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE note_info(note_id INTEGER DEFAULT 0,note_book_id INTEGER DEFAULT 0,"
                + "note_chapter INTEGER DEFAULT 0,note_viewer INTEGER DEFAULT 0,note_course_id INTEGER DEFAULT 0,"
                + "note_state INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE course_template(course_id INTEGER DEFAULT 0,template_id INTEGER DEFAULT 0,"
                + "template_name TEXT DEFAULT '',template_order INTEGER DEFAULT 0,template_display INTEGER DEFAULT 0,"
                + "template_type INTEGER DEFAULT 0,template_content TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE book_expand(book_id INTEGER DEFAULT 0,book_kind INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE course_expand(course_id INTEGER DEFAULT 0,card_display INTEGER DEFAULT 0,"
                + "card_bg_color TEXT DEFAULT '',card_fav_status INTEGER DEFAULT 0,exam_fav_status INTEGER DEFAULT 0,"
                + "err_fav_status INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only for databases created at version 1. Databases built by onCreate at version 2
        // never reach this, so MediaListTable.createTable must already create whatever this adds.
        if (oldVersion < 2) {
            MediaListTable.addSubtitleAndStateColumns(db);
        }
    }
}
