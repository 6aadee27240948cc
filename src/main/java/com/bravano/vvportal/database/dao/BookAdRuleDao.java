/*
 * Declares insertion of one ad rule and lookup by book and classroom id.
 */
package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.database.entity.BookAdRule;

public interface BookAdRuleDao {
    void insert(BookAdRule bookAdRule);

    BookAdRule findByBookIdAndClassroomId(int bookId, int classroomId);
}
