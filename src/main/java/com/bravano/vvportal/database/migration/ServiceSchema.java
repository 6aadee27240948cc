/*
 * Creates the service table with an index on service_id and service_member_id, and addServiceType
 * adds service_type to a table built before that column existed.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class ServiceSchema {

    public static void createServiceTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE service("
                + "service_id INTEGER DEFAULT 0,"
                + "service_member_id INTEGER DEFAULT 0,"
                + "service_title TEXT DEFAULT '',"
                + "service_date INTEGER DEFAULT 0,"
                + "service_content TEXT DEFAULT '',"
                + "service_url TEXT DEFAULT '',"
                + "service_read_type INTEGER DEFAULT 0,"
                + "service_type INTEGER DEFAULT 0"
                + ")");
        db.execSQL("CREATE INDEX tbl_service_id_mi ON service(service_id,service_member_id)");
    }

    /**
     * The full create already has service_type, so this throws on a duplicate column if run after
     * createServiceTable.
     */
    public static void addServiceType(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE service ADD service_type INTEGER DEFAULT 0");
    }
}
