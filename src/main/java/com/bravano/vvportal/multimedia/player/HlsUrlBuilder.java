package com.bravano.vvportal.multimedia.player;

import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.record.StudyRecord;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class HlsUrlBuilder implements Serializable {

    public int lessonId;

    public int courseId;

    public int courseType;

    public int lessonNo;

    public String name;

    public String fileUrl;

    public String subtitleUrl;

    public int hasSubtitle;

    public int duration;

    public long size;

    public int downloadProgress;

    public int fileStatus;

    public int currentProgress;

    public int playState;

    public int width;

    public int height;

    public int eVideoServiceId;

    public String eVideoId;

    public String videoImageUrl;

    public long createTime;

    public int webId;

    public int webServiceId;

    public int webServiceType;

    public String webServiceTitle;

    public String webServiceUrl;

    public int year;

    public int month;

    public int subBookId;

    public String subBookIdentifier;

    public int trialLessonNo;

    public String nodeName;

    public int nodeId;

    public String icon;

    public String nodeCover;

    public int sectionId;

    public int pageId;

    /**
     * Not set by the constructor, so null until assigned.
     */
    public StudyRecord studyRecord;

    /**
     * Not set by the constructor; at 0 every isType check below is false until a value is
     * assigned.
     */
    public int defaultStatus;

    /**
     * primaryValue, secondaryValue, alternateValue, sectionId and pageId are likewise left at 0 by
     * the constructor.
     */
    public int primaryValue;

    public int secondaryValue;

    public int alternateValue;

    /**
     * Copies each argument into the field of the same name and nothing more.
     */
    public HlsUrlBuilder(int lessonId, int courseId, int courseType, int lessonNo, String name, String fileUrl,
                         String subtitleUrl, int hasSubtitle, int duration, long size, int downloadProgress,
                         int fileStatus, int currentProgress, int playState, int width, int height,
                         int eVideoServiceId, String eVideoId, String videoImageUrl, long createTime, int webId,
                         int webServiceId, int webServiceType, String webServiceTitle, String webServiceUrl,
                         int year, int month, int subBookId, String subBookIdentifier, int trialLessonNo,
                         String nodeName, int nodeId, String icon, String nodeCover) {
        this.lessonId = lessonId;
        this.courseId = courseId;
        this.courseType = courseType;
        this.lessonNo = lessonNo;
        this.name = name;
        this.fileUrl = fileUrl;
        this.subtitleUrl = subtitleUrl;
        this.hasSubtitle = hasSubtitle;
        this.duration = duration;
        this.size = size;
        this.downloadProgress = downloadProgress;
        this.fileStatus = fileStatus;
        this.currentProgress = currentProgress;
        this.playState = playState;
        this.width = width;
        this.height = height;
        this.eVideoServiceId = eVideoServiceId;
        this.eVideoId = eVideoId;
        this.videoImageUrl = videoImageUrl;
        this.createTime = createTime;
        this.webId = webId;
        this.webServiceId = webServiceId;
        this.webServiceType = webServiceType;
        this.webServiceTitle = webServiceTitle;
        this.webServiceUrl = webServiceUrl;
        this.year = year;
        this.month = month;
        this.subBookId = subBookId;
        this.subBookIdentifier = subBookIdentifier;
        this.trialLessonNo = trialLessonNo;
        this.nodeName = nodeName;
        this.nodeId = nodeId;
        this.icon = icon;
        this.nodeCover = nodeCover;
    }

    /**
     * Works in place on the caller's list: first removes non-matching lessons, then sorts the rest
     * by lessonNo ascending.
     */
    public static void prepareLessons(ArrayList<HlsUrlBuilder> lessons, int courseType, boolean isRecord) {
        Iterator<HlsUrlBuilder> iterator = lessons.iterator();
        while (iterator.hasNext()) {
            // Keeps courseType 9999 only when isRecord is true and everything else only when it is
            // false; e.g. courseType 9999 with isRecord false gives true != false, so it is
            // removed.
            if ((iterator.next().courseType == 9999) != isRecord) {
                iterator.remove();
            }
        }
        // Collections.sort is stable, so lessons with equal lessonNo keep their prior order;
        // compare avoids overflow from subtraction.
        Collections.sort(lessons, (a, b) -> Integer.compare(a.lessonNo, b.lessonNo));
    }

    /**
     * Each isType method is true only for an exact match of defaultStatus with the number in its
     * name.
     */
    public boolean isType201() {
        return defaultStatus == 201;
    }

    public boolean isType202() {
        return defaultStatus == 202;
    }

    public boolean isType204() {
        return defaultStatus == 204;
    }

    public boolean isType205() {
        return defaultStatus == 205;
    }

    public boolean isType207() {
        return defaultStatus == 207;
    }

    public boolean isType208() {
        return defaultStatus == 208;
    }

    public static String buildPlaylistUrl(int resId, int bookId, String resourceKey, int resourceType)
            throws UnsupportedEncodingException {
        // E.g. bookId 12, resId 34 gives resourceUrl + "/hls/12/34.m3u8?key=" + the encoded key +
        // "&type=" + resourceType; only the key is URL-encoded.
        return BaseApplication.instance.appConfig.resourceUrl + "/hls/" + bookId + "/" + resId + ".m3u8?key="
                + URLEncoder.encode(resourceKey, "UTF-8") + "&type=" + resourceType;
    }

    public static String buildKeyUri(int resId, int groupId, String token, int itemId, int port)
            throws UnsupportedEncodingException {
        // Absolute loopback URL on the given port, ending in the /vsts/key path HlsLocalServer
        // answers.
        return "http://127.0.0.1:" + port + "/vsts/key?" + buildQuery(resId, groupId, token, itemId);
    }

    public static String buildSegmentUrl(int resId, int groupId, String token, int itemId, String path)
            throws UnsupportedEncodingException {
        // Relative link; read from a playlist served at /vsts/index.m3u8 it resolves to /vsts/ts.
        // The path is encoded here and decoded again by getQueryParameter on the server.
        return "ts?" + buildQuery(resId, groupId, token, itemId) + "&path=" + URLEncoder.encode(path, "UTF-8");
    }

    /**
     * Returns null for a null or empty fileUrl, the absolute cached file path when onSd is true,
     * otherwise resourceUrl joined to fileUrl with a slash.
     */
    public String buildPath(boolean onSd) {
        if (TextUtils.isEmpty(fileUrl)) {
            return null;
        }
        return onSd ? CacheFiles.getResourceFile(courseId, fileUrl).getAbsolutePath()
                : BaseApplication.instance.appConfig.resourceUrl + "/" + fileUrl;
    }

    private static String buildQuery(int resId, int groupId, String token, int itemId)
            throws UnsupportedEncodingException {
        // E.g. resId 5, groupId 2, itemId 7 gives "resId=5&groupId=2&itemId=7&token=" plus the
        // encoded token; the ints need no encoding.
        return "resId=" + resId + "&groupId=" + groupId + "&itemId=" + itemId
                + "&token=" + URLEncoder.encode(token, "UTF-8");
    }

    /**
     * True for any non-empty string, whether or not it parses as a URL; false for null or "".
     */
    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url);
    }

    public static String buildKeyUrl(int resId, int bookId, String token, int type, String keyUri)
            throws UnsupportedEncodingException {
        // Adds "&" when keyUri already has a query and "?" otherwise, e.g. "key?a=1" becomes
        // "key?a=1&resId=..."; bookId goes out under the groupId name and type under itemId,
        // following buildQuery's parameter order.
        return keyUri + (keyUri.contains("?") ? "&" : "?") + buildQuery(resId, bookId, token, type);
    }
}
