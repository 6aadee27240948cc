/*
 * Holds a lazily created singleton that checks whether the current member has an unexpired
 * buy_record row for a goods item.
 */
package com.bravano.vvportal.config.manager;

import android.database.Cursor;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.model2.BookGoods;

public class ConfigManager {

    /**
     * Volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ConfigManager instance = null;

    private ConfigManager() {}

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) instance = new ConfigManager();
            }
        }
        return instance;
    }

    /**
     * Returns false when there is no member. Otherwise it needs a row matching the member, goods
     * id and goods type whose expiration_time exceeds now in seconds, so 12,345,678 ms compares as
     * 12345. The database is closed in finally.
     */
    public boolean hasValidRecord(BookGoods goods) {
        if (BaseApplication.instance.getCurrentUser() == null) {
            return false;
        }
        DbConnection conn = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor c = conn.query("buy_record", new String[]{"id"}, "member_id =? AND id =? AND type =? AND expiration_time >?",
                    new String[]{String.valueOf(BaseApplication.instance.getCurrentUser().id), String.valueOf(goods.id),
                            String.valueOf(goods.type), String.valueOf(System.currentTimeMillis() / 1000)},
                    null, null, null);
            boolean valid = c != null && c.getCount() > 0;
            conn.closeCursor(c);
            return valid;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
