package com.bravano.vvportal.database.sync;

import android.content.ContentValues;

import com.bravano.vvportal.booksync.ResponseListener;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.logs.ErrorLogger;

public class ShelfSync {

    public static void recordOpen(int userId, int bookId, int type, int companyId, String companyIdentifier,
                                  String identifier, ResponseListener listener) {
        DbConnection conn = DatabaseManager.getInstance().openDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("add_time", System.currentTimeMillis() / 1000);
            conn.update("book_shelf", cv, "member_id =? AND id =? AND type =?",
                    new String[]{String.valueOf(userId), String.valueOf(bookId), String.valueOf(type)});
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
