/*
 * Plain holder for one course's card settings: a display value, a background color string and
 * three favorite-status integers, all set once by the constructor and left as public mutable
 * fields.
 */
package com.bravano.vvportal.database.model;

public class CourseExpand {

    public int courseId;

    public int cardDisplay;

    public String cardBgColor;

    public int cardFavStatus;

    public int examFavStatus;

    public int errFavStatus;

    public CourseExpand(int courseId, int cardDisplay, String cardBgColor, int cardFavStatus, int examFavStatus,
                        int errFavStatus) {
        this.courseId = courseId;
        this.cardDisplay = cardDisplay;
        this.cardBgColor = cardBgColor;
        this.cardFavStatus = cardFavStatus;
        this.examFavStatus = examFavStatus;
        this.errFavStatus = errFavStatus;
    }
}
