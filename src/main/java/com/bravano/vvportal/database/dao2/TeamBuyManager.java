/*
 * Singleton that removes a member's team-buy purchase records from buy_record, using a
 * DbConnection supplied by the caller.
 */
package com.bravano.vvportal.database.dao2;

import com.bravano.vvportal.database.manager.connection.DbConnection;

public class TeamBuyManager {

    private static volatile TeamBuyManager instance = null;

    private TeamBuyManager() {}

    public static TeamBuyManager getInstance() {
        if (instance == null) {
            synchronized (TeamBuyManager.class) {
                if (instance == null) instance = new TeamBuyManager();
            }
        }
        return instance;
    }

    public void deleteMemberTeamBuys(DbConnection conn, int memberId) {
        // Rows whose buy_team_buy_id equals 0 are kept: for memberId 9, only that member's rows
        // with another team-buy id are deleted.
        conn.delete("buy_record", "member_id =? AND buy_team_buy_id <>?", new String[]{String.valueOf(memberId), "0"});
    }
}
