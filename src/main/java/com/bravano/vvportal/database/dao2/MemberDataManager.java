/*
 * Removes the previous member's local shelf and service rows when the member id changes.
 */
package com.bravano.vvportal.database.dao2;

import com.bravano.vvportal.database.manager.connection.DbConnection;

public class MemberDataManager {

    private static volatile MemberDataManager instance = null;

    private MemberDataManager() {}

    public static MemberDataManager getInstance() {
        if (instance == null) {
            synchronized (MemberDataManager.class) {
                if (instance == null) instance = new MemberDataManager();
            }
        }
        return instance;
    }

    public void clearMemberData(DbConnection conn, int newMemberId, int oldMemberId) {
        // Equal ids mean the same member, so nothing is deleted; rows are matched by the old id,
        // leaving the new member's rows in place.
        if (newMemberId != oldMemberId) {
            String[] args = new String[]{String.valueOf(oldMemberId)};
            conn.delete("book_shelf", "member_id =?", args);
            conn.delete("service", "service_member_id =?", args);
        }
    }
}
