/*
 * Deletes the encrypt_media_info rows of one book id through a single lazily created shared
 * instance.
 */
package com.bravano.vvportal.database.dao3;

import com.bravano.vvportal.database.manager.connection.CourseContext;

public class EncryptMediaInfoDao {

    private static volatile EncryptMediaInfoDao instance = null;

    private EncryptMediaInfoDao() {}

    public static EncryptMediaInfoDao getInstance() {
        if (instance == null) {
            synchronized (EncryptMediaInfoDao.class) {
                if (instance == null) {
                    instance = new EncryptMediaInfoDao();
                }
            }
        }
        return instance;
    }

    /**
     * Matches on book_id, the same column BookDataCleaner.deleteByBookId uses for this table, so
     * either call removes the same rows.
     */
    public void deleteEncryptMediaInfo(CourseContext cb, int bookId) {
        String where = "book_id =?";
        String[] whereValue = new String[]{String.valueOf(bookId)};
        cb.delete("encrypt_media_info", where, whereValue);
    }
}
