/*
 * Singleton that writes question-bank answers to the answer table of a CourseContext.
 * deleteByBookId removes every answer of a book, and insertAll adds one row per item.
 */
package com.bravano.vvportal.viewer.questionbank.data.dao;

import android.content.ContentValues;

import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.viewer.questionbank.data.entity.AnswerItem;

import java.util.ArrayList;

public class AnswerDao {

    private static volatile AnswerDao instance = null;

    private AnswerDao() {}

    public static AnswerDao getInstance() {
        if (instance == null) {
            synchronized (AnswerDao.class) {
                if (instance == null) instance = new AnswerDao();
            }
        }
        return instance;
    }

    public void deleteByBookId(CourseContext cb, int bookId) {
        cb.delete("answer", "book_id =?", new String[]{String.valueOf(bookId)});
    }

    public void insertAll(CourseContext cb, ArrayList<AnswerItem> items) {
        // One ContentValues is reused and cleared for each item, so no column from an earlier item
        // carries into the next row.
        ContentValues cv = new ContentValues();
        for (AnswerItem item : items) {
            cv.clear();
            cv.put("book_id", item.bookId);
            cv.put("link_id", item.linkId);
            cv.put("answer_text", item.text);
            // correct is stored as 1 or 0, since SQLite has no boolean type.
            cv.put("answer_correct", item.correct ? 1 : 0);
            cv.put("answer_order", item.order);
            cb.insert("answer", null, cv);
        }
    }
}
