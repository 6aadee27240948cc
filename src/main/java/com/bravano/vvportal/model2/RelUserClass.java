/*
 * Plain record that links a user to a classroom; the constructor leaves _id at 0.
 */
package com.bravano.vvportal.model2;

public class RelUserClass {
    public int _id;
    public int userId;
    public int classroomId;

    public RelUserClass(int userId, int classroomId) {
        this.userId = userId;
        this.classroomId = classroomId;
    }
}
