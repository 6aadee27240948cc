/*
 * Process-wide singleton that replaces the stored intro texts of one book in the book_intro table,
 * using a DbConnection supplied by the caller.
 */
package com.bravano.vvportal.database.dao.bookstore;

import android.content.ContentValues;

import com.bravano.vvportal.database.manager.connection.DbConnection;

public class BookIntroDao {

    private static volatile BookIntroDao instance = null;

    private BookIntroDao() {}

    public static BookIntroDao getInstance() {
        if (instance == null) {
            synchronized (BookIntroDao.class) {
                if (instance == null) instance = new BookIntroDao();
            }
        }
        return instance;
    }

    public void saveIntro(DbConnection conn, int bookId, String intro, String intro2) {
        // Every row for the book is deleted before the insert, so repeated saves leave a single
        // row for that book id.
        conn.delete("book_intro", "book_id =?", new String[]{String.valueOf(bookId)});
        ContentValues cv = new ContentValues();
        cv.put("book_id", bookId);
        cv.put("book_intr", intro);
        cv.put("book_intr2", intro2);
        conn.insert("book_intro", null, cv);
    }
}
