/*
 * Holds one audio item's data, with a listen status, record time and file for each of its front
 * and back sides, plus flags for which sides exist. The constructor copies every argument into a
 * public field and then derives positions from positionStr. bookId, type and courseItem are not
 * set by it, so they stay at 0 or null until assigned.
 */
package com.bravano.vvportal.course.dao;

public class AudioTrack {
    public int libraryId;
    public int itemId;
    public String itemName;
    public String itemIdentify;
    public String signIdf;
    public String positionStr;
    public String zipUrl;
    public int frontListenStatus;
    public int frontRecordTime;
    public String frontListenFile;
    public int backListenStatus;
    public int backRecordTime;
    public String backListenFile;
    public int front;
    public int back;
    public String ossPath;
    public int bookId;
    public int type;
    public int[] positions;
    public CourseItem courseItem;

    public AudioTrack(int libraryId, int itemId, String itemName, String itemIdentify, String signIdf,
                      String positionStr, String zipUrl, int frontListenStatus, int frontRecordTime,
                      String frontListenFile, int backListenStatus, int backRecordTime, String backListenFile,
                      int front, int back, String ossPath) {
        this.libraryId = libraryId;
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemIdentify = itemIdentify;
        this.signIdf = signIdf;
        this.positionStr = positionStr;
        this.zipUrl = zipUrl;
        this.frontListenStatus = frontListenStatus;
        this.frontRecordTime = frontRecordTime;
        this.frontListenFile = frontListenFile;
        this.backListenStatus = backListenStatus;
        this.backRecordTime = backRecordTime;
        this.backListenFile = backListenFile;
        this.front = front;
        this.back = back;
        this.ossPath = ossPath;
        try {
            // Commas and semicolons both split, and only the first four numbers are kept:
            // "10,20;30,40" gives {10, 20, 30, 40}, and any parts after the fourth are ignored.
            String[] parts = positionStr.split("[,;]");
            positions = new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2]), Integer.parseInt(parts[3])};
        } catch (Exception e) {
            // A null string, fewer than four parts or a non-integer part all end here, so callers
            // must treat a null positions as having no usable values.
            positions = null;
        }
    }

    /**
     * Only a value of exactly 1 counts; 0, 2 or a negative value all return false.
     */
    public boolean hasFront() {
        return front == 1;
    }

    /**
     * Same rule as hasFront, applied to the back field.
     */
    public boolean hasReverse() {
        return back == 1;
    }
}
