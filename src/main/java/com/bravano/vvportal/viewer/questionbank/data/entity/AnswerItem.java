/*
 * One answer option, tied to a link id and a book id, holding its text, a correctness flag and an
 * order value, all public and mutable.
 */
package com.bravano.vvportal.viewer.questionbank.data.entity;

public class AnswerItem {

    public int linkId;

    public int bookId;

    public String text;

    public boolean correct;

    public int order;

    public AnswerItem(int linkId, int bookId, String text, boolean correct, int order) {
        this.linkId = linkId;
        this.bookId = bookId;
        this.text = text;
        this.correct = correct;
        this.order = order;
    }
}
