/*
 * Wraps one SQLiteDatabase and passes queries, inserts, updates, deletes, raw SQL and transaction
 * calls straight through to it, plus a helper that closes cursors. DAOs such as MemberDao take
 * this type instead of the database itself. The constructor is package-private, so only classes in
 * this package can create an instance.
 */
package com.bravano.vvportal.database.manager.connection;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbConnection {

    private final SQLiteDatabase db;

    DbConnection(SQLiteDatabase db) {
        this.db = db;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    /**
     * Use the SQLiteDatabase pattern: begin, do the work, mark successful, then end in finally;
     * ending without marking success rolls the work back.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void closeCursor(Cursor cursor) {
        // Null and already closed cursors are skipped, so callers can pass whatever their query
        // returned.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
