/*
 * Room database for the dictionary's own data: hot words, search history, favorites, dictionary
 * books and server time offsets. One lazily created instance serves the process, and
 * DatabaseDictMain_Impl implements each DAO getter.
 */
package com.bravano.vvportal.dict.main.data;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.dict.main.data.dao.DictBookDao;
import com.bravano.vvportal.dict.main.data.dao.DictFavDao;
import com.bravano.vvportal.dict.main.data.dao.HotWordDao;
import com.bravano.vvportal.dict.main.data.dao.SearchHistoryDao;
import com.bravano.vvportal.dict.main.data.dao.ServerTimeOffsetDao;

public abstract class DatabaseDictMain extends RoomDatabase {
    /**
     * Volatile so the unlocked check in getInstance sees a completely built instance.
     */
    private static volatile DatabaseDictMain instance;

    public static DatabaseDictMain getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseDictMain.class) {
                if (instance == null) {
                    // Uses the application context and the fixed name dict_main.db, so every
                    // caller shares one file in the app's database directory.
                    instance = Room.databaseBuilder(context.getApplicationContext(), DatabaseDictMain.class,
                            "dict_main.db").build();
                }
            }
        }
        return instance;
    }

    public abstract HotWordDao hotWordDao();

    public abstract SearchHistoryDao searchHistoryDao();

    public abstract DictFavDao dictFavDao();

    public abstract DictBookDao dictBookDao();

    public abstract ServerTimeOffsetDao serverTimeOffsetDao();
}
