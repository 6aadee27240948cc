/*
 * Gives the app one Room database file, record_database.db, created lazily with double-checked
 * locking so that concurrent first calls share one instance.
 */
package com.bravano.vvportal.record;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class RecordDatabase extends RoomDatabase {
    private static volatile RecordDatabase instance;

    public static RecordDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (RecordDatabase.class) {
                if (instance == null) {
                    // The application context is used so the singleton keeps no activity alive.
                    instance = Room.databaseBuilder(context.getApplicationContext(), RecordDatabase.class,
                            "record_database.db").build();
                }
            }
        }
        return instance;
    }

    public abstract LessonCountDao lessonCountDao();
}
