/*
 * DbConnection subtype that adds nothing of its own; its package-private constructor means only
 * this package can create one.
 */
package com.bravano.vvportal.database.manager.connection;

import android.database.sqlite.SQLiteDatabase;

public class CourseContext extends DbConnection {

    CourseContext(SQLiteDatabase db) {
        super(db);
    }
}
