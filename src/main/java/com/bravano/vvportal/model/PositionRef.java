package com.bravano.vvportal.model;

import com.bravano.vvportal.course.dao.CoursePptItem;

/**
 * Pairs a CoursePptItem with a position. Only the position can be read through a getter.
 */
public class PositionRef {
    private final CoursePptItem owner;
    private final int position;

    public PositionRef(CoursePptItem o, int p) {
        owner = o;
        position = p;
    }

    public int getPosition() {
        return position;
    }
}
