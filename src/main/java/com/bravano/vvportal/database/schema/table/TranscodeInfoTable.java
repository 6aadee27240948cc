/*
 * Creates transcode_info, twelve columns defaulting to 0 or empty text with no primary key, so
 * duplicate rows are allowed, plus an index on service_id, book_id, video_id and encrypt.
 */
package com.bravano.vvportal.database.schema.table;

import android.database.sqlite.SQLiteDatabase;

public class TranscodeInfoTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE transcode_info(service_id INTEGER DEFAULT 0,book_id INTEGER DEFAULT 0,video_id TEXT DEFAULT '',is_audio INTEGER DEFAULT 0,format INTEGER DEFAULT 0,size INTEGER DEFAULT 0,definition INTEGER DEFAULT 0,duration INTEGER DEFAULT 0,width INTEGER DEFAULT 0,height INTEGER DEFAULT 0,status INTEGER DEFAULT 0,encrypt INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_transcode_info_si_bi_vi ON transcode_info(service_id,book_id,video_id,encrypt)");
    }
}
