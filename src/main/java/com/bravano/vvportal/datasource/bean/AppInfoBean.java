/*
 * Serializable bag of app configuration values: company and section numbers, limits, flags,
 * version code and name, titles and several URL strings, all public mutable fields with no logic.
 * The nested MenuItem holds one menu entry's id, name, type and url. Menu, Banner and HomeConfig
 * are declared Serializable but hold no fields.
 */
package com.bravano.vvportal.datasource.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppInfoBean implements Serializable {

    public int companyId;

    public int sectionIndex;

    public int uploadLimit;

    public int vipLevel;

    public int weight;

    public int schemaVersion;

    public String footerText;

    public String headerText;

    public int packageType;

    public String appKey;

    public int sortWeight;

    public String appTitle;

    public int versionCode;

    public String versionName;

    public int updateStatus;

    public int hideFlag;

    public int supportFlag;

    public int payMode;

    public int userLevel;

    public int fileCount;

    public String entryTitle;

    public int themeId;

    public String shareUrl;

    public int shareFlag;

    public String logoUrl;

    public int authFlag;

    public int searchFlag;

    public int shelfFlag;

    public int commentFlag;

    public String aboutUrl;

    public String iconUrl;

    public String downloadUrl;

    public String module;

    public int version;

    public int kind;

    public String bundleId;

    public String resourceBaseUrl;

    public String description;

    public String previewUrl;

    public int layoutStyle;

    public int accountStatus;

    /**
     * Every field is set by the constructor and stays public, so callers may change it later.
     */
    public static class MenuItem implements Serializable {

        public int id;

        public String name;

        public int type;

        public String url;

        public MenuItem(int id, String name, int type, String url) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.url = url;
        }

        /**
         * Returns a new empty ArrayList on each call, so a caller can add to it without affecting
         * the list any other caller received.
         */
        public static List<MenuItem> defaultItems() {
            return new ArrayList<>();
        }
    }

    public static class Menu implements Serializable {
    }

    public static class Banner implements Serializable {
    }

    public static class HomeConfig implements Serializable {
    }
}
