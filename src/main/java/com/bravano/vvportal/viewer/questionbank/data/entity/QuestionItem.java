/*
 * One question, identified by link id and book id, with its type, its answer options and the
 * member's answer string. The constructor keeps the caller's answers list itself, so later changes
 * to that list show up here.
 */
package com.bravano.vvportal.viewer.questionbank.data.entity;

import java.util.ArrayList;

public class QuestionItem {

    public int linkId;

    public int bookId;

    public int type;

    public ArrayList<AnswerItem> answers;

    public String memberAnswer;

    public QuestionItem(int linkId, int bookId, int type, ArrayList<AnswerItem> answers, String memberAnswer) {
        this.linkId = linkId;
        this.bookId = bookId;
        this.type = type;
        this.answers = answers;
        this.memberAnswer = memberAnswer;
    }
}
