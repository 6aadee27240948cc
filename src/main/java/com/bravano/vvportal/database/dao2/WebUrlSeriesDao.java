/*
 * Maintains the rel_web_url_series table, which links web URLs to series for each app.
 * replaceWebUrlSeries rewrites one series' rows for one app, and deleteWebUrlSeriesByStatus
 * removes rows by their secondary status. A helper fills one ContentValues per relation.
 */
package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;

import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.model2.WebUrlSeries;

import java.util.List;

public class WebUrlSeriesDao {

    private WebUrlSeriesDao() {}

    /**
     * Lazy singleton with double-checked locking on a volatile field.
     */
    public static WebUrlSeriesDao getInstance() {
        if (instance == null) {
            synchronized (WebUrlSeriesDao.class) {
                if (instance == null) instance = new WebUrlSeriesDao();
            }
        }
        return instance;
    }

    private static volatile WebUrlSeriesDao instance = null;

    /**
     * Deletes the rows that match seriesId and appId, then inserts one row per list entry. An
     * empty list just clears those rows.
     */
    public void replaceWebUrlSeries(DbConnection conn, int seriesId, List<WebUrlSeries> list, int appId, int status) {
        conn.delete(
                "rel_web_url_series",
                "series_id =? AND app_id =?",
                new String[]{String.valueOf(seriesId), String.valueOf(appId)}
        );
        ContentValues cv = new ContentValues();
        for (WebUrlSeries s : list) {
            // The same appId and status are stamped on every inserted row, and the other fields
            // come from each entry.
            fillWebUrlSeriesValues(cv, s, appId, status);
            conn.insert("rel_web_url_series", "series_id", cv);
        }
    }

    public void deleteWebUrlSeriesByStatus(DbConnection conn) {
        conn.delete(
                "rel_web_url_series",
                "series_secondary_status =?",
                new String[]{String.valueOf(16)});
    }

    private void fillWebUrlSeriesValues(ContentValues cv, WebUrlSeries seriesRel, int appId, int status) {
        // Clearing first lets replaceWebUrlSeries reuse one ContentValues object without carrying
        // over values from the previous entry.
        cv.clear();
        cv.put("web_url_id", seriesRel.webUrlId);
        cv.put("series_id", seriesRel.seriesId);
        cv.put("service_id", seriesRel.serviceId);
        cv.put("service_type", seriesRel.serviceType);
        cv.put("web_order", seriesRel.webOrder);
        cv.put("app_id", appId);
        cv.put("series_secondary_status", status);
    }
}
