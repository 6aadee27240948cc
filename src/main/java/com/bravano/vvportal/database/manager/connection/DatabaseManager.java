/*
 * Keeps one shared, reference-counted DbConnection to the main database per BaseApplication
 * instance. The first openDatabase, open or openConnection call wraps the writable database, and
 * every later call returns that same object. The helper is closed only when closeDatabase,
 * closeConnection or close brings the count back to zero, so each open needs exactly one matching
 * close.
 */
package com.bravano.vvportal.database.manager.connection;

import com.bravano.vvportal.BaseApplication;

public class DatabaseManager {

    private static DatabaseManager instance;

    private final BaseApplication app;

    private final MainDatabaseHelper helper;

    private int openCount;

    private DbConnection connection;

    private DatabaseManager(BaseApplication app) {
        this.app = app;
        helper = new MainDatabaseHelper(app);
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null || instance.app != BaseApplication.instance) {
            instance = new DatabaseManager(BaseApplication.instance);
        }
        return instance;
    }

    public synchronized DbConnection openDatabase() {
        if (openCount == 0) {
            connection = new DbConnection(helper.getWritableDatabase());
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

    public DbConnection openConnection() {
        return openDatabase();
    }

    public DbConnection open() {
        return openDatabase();
    }

    public void closeConnection() {
        closeDatabase();
    }

    public void close() {
        closeDatabase();
    }
}
