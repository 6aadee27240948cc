/*
 * Keeps one shared, reference-counted connection to the classroom database per BaseApplication
 * instance. The first openDatabase, open or openConnection call wraps the writable database in a
 * CourseContext, and every later call returns that same object. The helper is closed only when
 * closeDatabase or close brings the count back to zero, so each open needs exactly one matching
 * close.
 */
package com.bravano.vvportal.database.manager.connection;

import com.bravano.vvportal.BaseApplication;

public class ClassroomDatabaseHolder {

    private static ClassroomDatabaseHolder instance;

    private final BaseApplication app;

    private final ClassroomDatabaseHelper helper;

    private int openCount;

    private CourseContext connection;

    private ClassroomDatabaseHolder(BaseApplication app) {
        this.app = app;
        helper = new ClassroomDatabaseHelper(app);
    }

    public static synchronized ClassroomDatabaseHolder getInstance() {
        if (instance == null || instance.app != BaseApplication.instance) {
            instance = new ClassroomDatabaseHolder(BaseApplication.instance);
        }
        return instance;
    }

    public synchronized CourseContext openDatabase() {
        if (openCount == 0) {
            connection = new CourseContext(helper.getWritableDatabase());
        }
        openCount++;
        return connection;
    }

    public synchronized void closeDatabase() {
        // A close at count 0 is ignored instead of driving the count negative.
        if (openCount > 0 && --openCount == 0) {
            helper.close();
            connection = null;
        }
    }

    public CourseContext openConnection() {
        return openDatabase();
    }

    public CourseContext open() {
        return openDatabase();
    }

    public void close() {
        closeDatabase();
    }
}
