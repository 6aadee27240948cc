/*
 * Holds one classroom group's id, name, comment, period status, day count, period start and end,
 * user count, teacher name and join time. The constructor copies each argument into the field of
 * the same name without checks, and every field stays public and mutable afterwards.
 */
package com.bravano.vvportal.model2;

public class ClassroomData {
    public int groupId;
    public String groupName;
    public String groupComment;
    public int groupPeriodStatus;
    public int groupPeriodDay;
    public long groupPeriodStart;
    public long groupPeriodEnd;
    public int gradeUserCnt;
    public String teacherName;
    public long joinTime;

    /**
     * groupPeriodStart and groupPeriodEnd are adjacent longs, so swapping them at a call site
     * still compiles but stores the range reversed.
     */
    public ClassroomData(int groupId, String groupName, String groupComment, int groupPeriodStatus, int groupPeriodDay,
                         long groupPeriodStart, long groupPeriodEnd, int gradeUserCnt, String teacherName, long joinTime) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupComment = groupComment;
        this.groupPeriodStatus = groupPeriodStatus;
        this.groupPeriodDay = groupPeriodDay;
        this.groupPeriodStart = groupPeriodStart;
        this.groupPeriodEnd = groupPeriodEnd;
        this.gradeUserCnt = gradeUserCnt;
        this.teacherName = teacherName;
        this.joinTime = joinTime;
    }
}
