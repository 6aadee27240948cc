/*
 * Declares a Room database with three DAO accessors and hands out one shared instance, built on
 * the first getInstance call over the file ad_database.db.
 */
package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.database.dao.BookAdDao;
import com.bravano.vvportal.database.dao.BookAdRelationDao;
import com.bravano.vvportal.database.dao.BookAdRuleDao;

public abstract class ADDatabase extends RoomDatabase {
    private static volatile ADDatabase instance;

    /**
     * Double-checked locking on the volatile field lets later calls skip the lock, and the inner
     * null check stops two first callers from building two instances; only the application context
     * reaches the builder.
     */
    public static ADDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ADDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), ADDatabase.class,
                            "ad_database.db").build();
                }
            }
        }
        return instance;
    }

    public abstract BookAdDao bookAdDao();

    public abstract BookAdRelationDao bookAdRelationDao();

    public abstract BookAdRuleDao bookAdRuleDao();
}
