/*
 * Keeps a running byte total per book in the "traffic" preferences.
 */
package com.bravano.vvportal.statistic;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.BaseApplication;

public class TrafficStatistic {

    public static synchronized void record(int bookId, int bookType, int fileType, int index, long bytes, String tag) {
        SharedPreferences prefs = BaseApplication.instance.getSharedPreferences("traffic", Context.MODE_PRIVATE);
        // The key joins type and id, so type 2 and id 15 give "2_15".
        String key = bookType + "_" + bookId;
        prefs.edit().putLong(key, prefs.getLong(key, 0) + bytes).apply();
    }
}
