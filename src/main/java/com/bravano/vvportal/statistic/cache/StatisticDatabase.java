/*
 * Room database for cached statistics rows, kept as one process-wide instance that exposes one DAO
 * per record table.
 */
package com.bravano.vvportal.statistic.cache;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class StatisticDatabase extends RoomDatabase {
    /**
     * volatile, so that the double-checked locking in getInstance hands other threads a fully
     * built database.
     */
    private static volatile StatisticDatabase instance;

    public static StatisticDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticDatabase.class) {
                if (instance == null) {
                    // Built from the application context so the singleton holds on to no activity;
                    // later calls ignore their context and return this first instance.
                    instance = Room.databaseBuilder(context.getApplicationContext(), StatisticDatabase.class,
                            "statistic_cache.db").build();
                }
            }
        }
        return instance;
    }

    public abstract AddShelfDao addShelfDao();

    public abstract BookmarkDao bookmarkDao();

    public abstract ClickAudioDao clickAudioDao();

    public abstract ClickLinkDao clickLinkDao();

    public abstract ClickVideoDao clickVideoDao();

    public abstract MicroLibSearchDao microLibSearchDao();

    public abstract OpenCloseBookDao openCloseBookDao();

    public abstract SetTokenDao setTokenDao();

    public abstract WakeSleepDao wakeSleepDao();
}
