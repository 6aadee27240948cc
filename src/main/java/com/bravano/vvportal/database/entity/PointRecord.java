/*
 * Plain holder of a user's point value for one assignment.
 */
package com.bravano.vvportal.database.entity;

public class PointRecord {

    public int assignmentId;

    public int userId;

    public int point;

    /**
     * Arguments come in the order userId, point, assignmentId, which differs from the field order.
     */
    public PointRecord(int userId, int point, int assignmentId) {
        this.userId = userId;
        this.point = point;
        this.assignmentId = assignmentId;
    }
}
