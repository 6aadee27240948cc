/*
 * Declares reading course card items by group or by a user's collected book, and bulk inserting
 * them.
 */
package com.bravano.vvportal.course.dao;

import java.util.List;

public interface CourseCardItemDao {
    List<AudioTrack> findByGroupId(int libId, int groupId);

    List<AudioTrack> findCollectedByBook(int bookId, int userId);

    void insertAll(List<AudioTrack> list);
}
