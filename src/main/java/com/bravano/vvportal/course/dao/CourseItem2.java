package com.bravano.vvportal.course.dao;

public class CourseItem2 {
    public int id;
    public int libraryId;
    public int groupId;
    public int itemId;

    public CourseItem2(int libraryId, int groupId, int itemId) {
        this.libraryId = libraryId;
        this.groupId = groupId;
        this.itemId = itemId;
    }
}
