/*
 * Plain holder of a user's exam data for one book: three integer values named card, test and
 * wrongTest, and two URL strings, all filled by the constructor.
 */
package com.bravano.vvportal.course.dao;

public class ExamCollect {
    public int bookId;
    public int userId;
    public int card;
    public int test;
    public int wrongTest;
    public String testUrl;
    public String errUrl;

    public ExamCollect(int bookId, int userId, int card, int test, int wrongTest, String testUrl, String errUrl) {
        this.bookId = bookId;
        this.userId = userId;
        this.card = card;
        this.test = test;
        this.wrongTest = wrongTest;
        this.testUrl = testUrl;
        this.errUrl = errUrl;
    }
}
