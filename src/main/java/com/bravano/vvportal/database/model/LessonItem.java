/*
 * Plain record of one lesson file: the book and lesson it belongs to, its file type and subtype,
 * position and index, byte size as a long, path, status and resource id. The constructor copies
 * all ten arguments into public mutable fields without checking them.
 */
package com.bravano.vvportal.database.model;

public class LessonItem {

    public int bookId;

    public int fileType;

    public int lessonId;

    public int position;

    public long size;

    public String path;

    public int status;

    public int index;

    public String resourceId;

    public int subType;

    public LessonItem(int bookId, int fileType, int lessonId, int position, long size, String path, int status,
                      int index, String resourceId, int subType) {
        this.bookId = bookId;
        this.fileType = fileType;
        this.lessonId = lessonId;
        this.position = position;
        this.size = size;
        this.path = path;
        this.status = status;
        this.index = index;
        this.resourceId = resourceId;
        this.subType = subType;
    }
}
