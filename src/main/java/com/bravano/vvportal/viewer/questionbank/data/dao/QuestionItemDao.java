/*
 * Singleton that writes question-bank questions to the question table of a CourseContext. It
 * removes all of a book's questions or inserts a list as one row per item.
 */
package com.bravano.vvportal.viewer.questionbank.data.dao;

import android.content.ContentValues;

import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.viewer.questionbank.data.entity.QuestionItem;

import java.util.ArrayList;

public class QuestionItemDao {

    private static volatile QuestionItemDao instance = null;

    private QuestionItemDao() {}

    public static QuestionItemDao getInstance() {
        if (instance == null) {
            synchronized (QuestionItemDao.class) {
                if (instance == null) instance = new QuestionItemDao();
            }
        }
        return instance;
    }

    public void deleteByBookId(CourseContext cb, int bookId) {
        // Deletes by book_id alone, so every question of the book is removed, whatever its
        // link_id.
        cb.delete("question", "book_id =?", new String[]{String.valueOf(bookId)});
    }

    public void insertAll(CourseContext cb, ArrayList<QuestionItem> items) {
        // The shared ContentValues is cleared on each pass, so every row holds only its own item's
        // book id, link id and type.
        ContentValues cv = new ContentValues();
        for (QuestionItem item : items) {
            cv.clear();
            cv.put("book_id", item.bookId);
            cv.put("link_id", item.linkId);
            cv.put("question_type", item.type);
            cb.insert("question", null, cv);
        }
    }
}
