/*
 * Replaces a book's whole question bank: the book's old questions and answers are deleted and the
 * given lists inserted in their place.
 */
package com.bravano.vvportal.viewer.questionbank.data.dao;

import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.viewer.questionbank.data.entity.AnswerItem;
import com.bravano.vvportal.viewer.questionbank.data.entity.QuestionItem;

import java.util.ArrayList;

public class QuestionBankDao {

    private static volatile QuestionBankDao instance = null;

    private QuestionBankDao() {}

    public static QuestionBankDao getInstance() {
        if (instance == null) {
            synchronized (QuestionBankDao.class) {
                if (instance == null) instance = new QuestionBankDao();
            }
        }
        return instance;
    }

    public void saveQuestionBank(CourseContext cb, int bookId, ArrayList<QuestionItem> questions,
                                 ArrayList<AnswerItem> answers) {
        // Each delete runs before its insert, so saving the same bank twice leaves one copy, not
        // two. This holds only when the items' bookId equals bookId.
        QuestionItemDao.getInstance().deleteByBookId(cb, bookId);
        QuestionItemDao.getInstance().insertAll(cb, questions);
        AnswerDao.getInstance().deleteByBookId(cb, bookId);
        AnswerDao.getInstance().insertAll(cb, answers);
    }
}
