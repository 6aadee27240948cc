/*
 * Singleton that keeps one member in the member table. saveMember empties the table and inserts
 * the given member, and queryMember reads back the first row, if any, as a Member. Both work on a
 * DbConnection supplied by the caller.
 */
package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.login.session.Member;

public class MemberDao {

    private MemberDao() {}

    public static MemberDao getInstance() {
        if (instance == null) {
            synchronized (MemberDao.class) {
                if (instance == null) instance = new MemberDao();
            }
        }
        return instance;
    }

    private static volatile MemberDao instance = null;

    public Member queryMember(DbConnection conn) {
        Member member = null;
        Cursor c = conn.query("member", null, null, null, null, null, null);
        // Only the first row is read; an empty table or a null cursor gives a null Member.
        if (c != null && c.moveToNext()) {
            // Columns are found by name, and the arguments must follow the Member constructor's
            // order: id, type, group id, role, name, token.
            member = new Member(c.getInt(c.getColumnIndex("member_id")), c.getInt(c.getColumnIndex("member_type")),
                    c.getInt(c.getColumnIndex("member_group_id")), c.getInt(c.getColumnIndex("member_role")),
                    c.getString(c.getColumnIndex("member_name")), c.getString(c.getColumnIndex("member_token")));
        }
        // closeCursor skips null and already closed cursors, so it is safe to reach here in either
        // case.
        conn.closeCursor(c);
        return member;
    }

    public void saveMember(DbConnection conn, Member member) {
        // The 1=1 clause deletes every row, so the table holds only the member saved last.
        conn.delete("member", "1=1", null);
        ContentValues cv = new ContentValues();
        cv.put("member_id", member.id);
        cv.put("member_type", member.memberType);
        cv.put("member_group_id", member.groupId);
        cv.put("member_role", member.role);
        cv.put("member_name", member.name);
        cv.put("member_token", member.token);
        conn.insert("member", null, cv);
    }
}
