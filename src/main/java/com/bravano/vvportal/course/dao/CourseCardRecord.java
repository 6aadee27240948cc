/*
 * Holds one course card row. On construction it also decodes zipUrlArrStr, a JSON array of
 * strings, into the zipUrls list.
 */
package com.bravano.vvportal.course.dao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CourseCardRecord {
    public int id;
    public int cardId;
    public int courseId;
    public String cardName;
    public long updateTime;
    public String baseUrl;
    public String headerName;
    public String footerName;
    public String indexName;
    public String zipUrlArrStr;
    public List<String> zipUrls;

    public CourseCardRecord(int id, int cardId, int courseId, String cardName, long updateTime, String baseUrl,
                            String headerName, String footerName, String indexName, String zipUrlArrStr) {
        this.id = id;
        this.cardId = cardId;
        this.courseId = courseId;
        this.cardName = cardName;
        this.updateTime = updateTime;
        this.baseUrl = baseUrl;
        this.headerName = headerName;
        this.footerName = footerName;
        this.indexName = indexName;
        this.zipUrlArrStr = zipUrlArrStr;
        // zipUrls is created before parsing so it is never null: a null or malformed zipUrlArrStr
        // leaves it empty.
        zipUrls = new ArrayList<>();
        try {
            if (zipUrlArrStr != null) {
                JSONArray jsonArray = new JSONArray(zipUrlArrStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optString turns each element into text, so ["a.zip", 3] gives the list
                    // "a.zip", "3".
                    zipUrls.add(jsonArray.optString(i));
                }
            }
        } catch (JSONException e) {
            // The exception is only printed, and the constructor still completes.
            e.printStackTrace();
        }
    }
}
