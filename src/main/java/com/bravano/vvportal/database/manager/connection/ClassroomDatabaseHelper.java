package com.bravano.vvportal.database.manager.connection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.database.schema.table.MediaListTable;
import com.bravano.vvportal.database.schema.table.ParserEncryptInfoTable;
import com.bravano.vvportal.database.schema.table.TranscodeInfoTable;

public class ClassroomDatabaseHelper extends SQLiteOpenHelper {

    static final String NAME = "classroom.db";

    static final int VERSION = 2;

    private static final String[][] BOOK_TABLES = {
            {"book_link", "link_book_id"},
            {"book_link_setting", "link_book_id"}, {"book_menu", "menu_book_id"}, {"book_page_bgm", "bgm_id"},
            {"book_info", "book_id"}, {"bookmark", "bookmark_book_id"}, {"epub_bookmark", "bookmark_book_id"},
            {"course_info", "course_id"}, {"course_menu", "course_id"}, {"question", "book_id"},
            {"check_status", "book_id"}, {"answer", "book_id"}, {"member_answer", "book_id"},
            {"encrypt_media_info", "book_id"}
    };

    public ClassroomDatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        MediaListTable.createTable(db);
        ParserEncryptInfoTable.createTable(db);
        TranscodeInfoTable.createTable(db);
        for (String[] table : BOOK_TABLES) {
            db.execSQL("CREATE TABLE " + table[0] + "(" + table[1] + " INTEGER DEFAULT 0)");
        }
        db.execSQL("CREATE TABLE download_info(download_book_id INTEGER DEFAULT 0,download_file_name TEXT DEFAULT '',"
                + "download_resource_path TEXT DEFAULT '',download_page_count INTEGER DEFAULT 0,"
                + "download_trial_count INTEGER DEFAULT 0,download_merge_name TEXT DEFAULT '',"
                + "download_key_file_name TEXT DEFAULT '',download_auth_file_name TEXT DEFAULT '')");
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
        if (oldVersion < 2) {
            MediaListTable.addSubtitleAndStateColumns(db);
        }
    }
}
