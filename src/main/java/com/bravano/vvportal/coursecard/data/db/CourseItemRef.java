/*
 * Holds a library, group and item id triple; the constructor takes those three and leaves id at 0.
 */
package com.bravano.vvportal.coursecard.data.db;

public class CourseItemRef {
    public int id;
    public int libraryId;
    public int groupId;
    public int itemId;

    public CourseItemRef(int libraryId, int groupId, int itemId) {
        this.libraryId = libraryId;
        this.groupId = groupId;
        this.itemId = itemId;
    }
}
