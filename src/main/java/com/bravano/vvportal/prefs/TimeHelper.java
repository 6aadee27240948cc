/*
 * Reads app settings from the private SharedPreferences file "app_info" through one static getter
 * per key. Missing ints read as 0 and missing strings as "", so an absent key cannot be told from
 * a stored default. The last-opened state is written and read as one comma-joined string of five
 * ints, and per-id timestamps live under keys built from the id. Every call goes through
 * BaseApplication.instance, so it must be set before any of these methods runs.
 */
package com.bravano.vvportal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class TimeHelper {

    private static SharedPreferences preferences() {
        return BaseApplication.instance.getSharedPreferences("app_info", Context.MODE_PRIVATE);
    }

    private static int getInt(String key) {
        // Returns 0 both for a stored 0 and for a missing key.
        return preferences().getInt(key, 0);
    }

    private static String getString(String key) {
        // Returns "" both for a stored empty string and for a missing key.
        return preferences().getString(key, "");
    }

    public static int getSectionIndex() {
        return getInt("sectionIndex");
    }

    public static int getUploadLimit() {
        return getInt("uploadLimit");
    }

    public static int getVipLevel() {
        return getInt("vipLevel");
    }

    public static int getWeight() {
        return getInt("weight");
    }

    public static int getSchemaVersion() {
        return getInt("schemaVersion");
    }

    public static String getFooterText() {
        return getString("footerText");
    }

    public static String getHeaderText() {
        return getString("headerText");
    }

    public static int getPackageType() {
        return getInt("packageType");
    }

    public static String getAppKey() {
        return getString("appKey");
    }

    public static int getSortWeight() {
        return getInt("sortWeight");
    }

    public static String getAppTitle() {
        return getString("appTitle");
    }

    public static int getVersionCode() {
        return getInt("versionCode");
    }

    public static String getVersionName() {
        return getString("versionName");
    }

    public static int getUpdateStatus() {
        return getInt("updateStatus");
    }

    public static int getHideFlag() {
        return getInt("hideFlag");
    }

    public static int getSupportFlag() {
        return getInt("supportFlag");
    }

    public static int getPayMode() {
        return getInt("payMode");
    }

    public static int getUserLevel() {
        return getInt("userLevel");
    }

    public static int getFileCount() {
        return getInt("fileCount");
    }

    public static String getEntryTitle() {
        return getString("entryTitle");
    }

    public static int getThemeId() {
        return getInt("themeId");
    }

    public static String getShareUrl() {
        return getString("shareUrl");
    }

    public static int getShareFlag() {
        return getInt("shareFlag");
    }

    public static String getLogoUrl() {
        return getString("logoUrl");
    }

    public static int getAuthFlag() {
        return getInt("authFlag");
    }

    public static int getSearchFlag() {
        return getInt("searchFlag");
    }

    public static int getShelfFlag() {
        return getInt("shelfFlag");
    }

    public static int getCommentFlag() {
        return getInt("commentFlag");
    }

    public static String getAboutUrl() {
        return getString("aboutUrl");
    }

    public static String getIconUrl() {
        return getString("iconUrl");
    }

    public static String getDownloadUrl() {
        return getString("downloadUrl");
    }

    public static String getModule() {
        return getString("module");
    }

    public static int getVersion() {
        return getInt("version");
    }

    public static int getKind() {
        return getInt("kind");
    }

    public static String getBundleId() {
        return getString("bundleId");
    }

    public static String getResourceBaseUrl() {
        return getString("resourceBaseUrl");
    }

    public static String getDescription() {
        return getString("description");
    }

    public static String getPreviewUrl() {
        return getString("previewUrl");
    }

    public static int getLayoutStyle() {
        return getInt("layoutStyle");
    }

    public static int getAccountStatus() {
        return getInt("accountStatus");
    }

    /**
     * Stores the five values as one string in this order, e.g. (3, 1, 100, 7, 2) becomes
     * "3,1,100,7,2"; apply updates memory at once and writes to disk in the background.
     */
    public static void saveLastOpened(int id, int type, int timestamp, int lessonId, int chapterIndex) {
        preferences().edit().putString("lastOpened", id + "," + type + "," + timestamp + "," + lessonId + ","
                + chapterIndex).apply();
    }

    /**
     * Returns null when nothing is saved, otherwise the values in the order saveLastOpened wrote
     * them: id, type, timestamp, lessonId, chapterIndex.
     */
    public static List<Integer> getLastOpened() {
        String saved = getString("lastOpened");
        if (saved.isEmpty()) {
            return null;
        }
        List<Integer> values = new ArrayList<>();
        for (String value : saved.split(",")) {
            // Integer.parseInt accepts negatives such as "-1" and throws NumberFormatException for
            // any non-numeric part.
            values.add(Integer.parseInt(value));
        }
        return values;
    }

    public static long getTimestamp(int id) {
        // Reads a long under "timestamp_" plus the id, e.g. id 5 uses "timestamp_5"; 0 when
        // absent.
        return preferences().getLong("timestamp_" + id, 0);
    }
}
