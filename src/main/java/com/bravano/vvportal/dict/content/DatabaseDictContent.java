/*
 * Room database giving access to four dictionary DAOs through one lazily built, process-wide
 * instance. Callers obtain it through getInstance before using any DAO getter, and the getters are
 * implemented by DatabaseDictContent_Impl.
 */
package com.bravano.vvportal.dict.content;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.dict.content.dao.AlphaSectionDao;
import com.bravano.vvportal.dict.content.dao.DictFlowDao;
import com.bravano.vvportal.dict.content.dao.DictSearchDao;
import com.bravano.vvportal.dict.content.dao.IndexDao;

public abstract class DatabaseDictContent extends RoomDatabase {
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance published by
     * another thread.
     */
    private static volatile DatabaseDictContent instance;

    public static DatabaseDictContent getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseDictContent.class) {
                if (instance == null) {
                    // The database name is the absolute path from CacheFiles.getDictIdxFile()
                    // rather than a plain name. The application context keeps the singleton from
                    // holding a shorter-lived context. Later calls return this first instance even
                    // if that path would now differ.
                    instance = Room.databaseBuilder(context.getApplicationContext(), DatabaseDictContent.class,
                            CacheFiles.getDictIdxFile().getAbsolutePath()).build();
                }
            }
        }
        return instance;
    }

    public abstract DictSearchDao dictSearchDao();

    public abstract DictFlowDao dictFlowDao();

    public abstract IndexDao indexDao();

    public abstract AlphaSectionDao alphaSectionDao();
}
