/*
 * Holds the app-wide configuration: server-supplied flags, texts and URLs, plus entry, contact,
 * menu and banner data set through separate setters. Server data arrives either as an AppInfoBean
 * through saveBean or from stored preferences through refreshFromPreferences. Both hand every
 * value to applyServerFields on the shared BaseApplication.instance.appSettings object rather than
 * on the receiver. Most queries compare an int flag with one fixed value, so zero or any other
 * value reads as false. setAuthKey has to run before either load, because the resource base URL is
 * built from the shared instance's authKey, and setItems has to run before isVipEnabled can report
 * true.
 */
package com.bravano.vvportal.model2;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.prefs.TimeHelper;
import com.bravano.vvportal.tools.CollectionUtils;
import com.bravano.vvportal.util.VVPController;

import java.io.Serializable;
import java.util.List;

public class AppSettings implements Serializable {

    public int schemaVersion;

    public String headerText;
    public String footerText;


    public String apiKey;
    public String entryUrl;
    public String pageTitle;
    /**
     * Private; read only through isAuthEnabled, which accepts the value 1 alone.
     */
    private int authFlag;
    public int shelfFlag;
    public int commentFlag;
    public int shareFlag;
    /**
     * Private; exposed only through isLayoutStyleTwo, which is true for the value 2.
     */
    private int layoutStyle;
    public int hideFlag;
    public int packageType;
    public int payMode;
    public String contactName;
    public String contactEmail;
    public String contactPhone;
    public String iconUrl;
    public String tagline;
    public int versionCode;
    public String versionName;
    public int entryId;
    public String entryName;
    public String entryTitle;
    public int fileCount;
    public int sectionIndex;
    public int searchFlag;
    public String authKey;
    public int remainCount;
    /**
     * Private; 1 is the only value isAccountActive, and through it isLoginReady, accepts.
     */
    private int accountStatus;
    public String shareUrl;
    public String qrCodeUrl;
    public int sortWeight;
    public int uploadLimit;
    public int vipLevel;
    public int weight;
    public String aboutUrl;
    public String shortName;

    public int supportFlag;

    public String description;
    public int updateStatus;
    public String downloadUrl;
    public int themeId;
    public String logoUrl;
    /**
     * Derived by setItems rather than loaded with the server fields, and reset to false on every
     * setItems call.
     */
    public boolean vipEnabled;

    public int kind;
    public String bundleId;
    public int userLevel;
    /**
     * setItems stores AppInfoBean.MenuItem.defaultItems() here when the list passed to it is
     * rejected as empty.
     */
    public List<AppInfoBean.MenuItem> items;
    public String appKey;
    /**
     * Holds the shared instance's authKey, a slash, then the server-supplied value.
     */
    public String resourceBaseUrl;
    public String previewUrl;
    public List<AppInfoBean.Menu> menus;
    /**
     * Filled from the version argument of applyServerFields, which is bean.version or the stored
     * version.
     */
    public int payloadVersion;
    public List<AppInfoBean.Banner> banners;
    public String readerUrl;
    public String contactUrl;

    public String appTitle;

    public AppInfoBean.HomeConfig homeConfig;


    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    /**
     * Entry fields are set together only here; applyServerFields later overwrites entryTitle but
     * leaves entryId, entryName and entryUrl alone.
     */
    public void setEntry(int entryId, String entryName, String entryUrl, String entryTitle) {
        this.entryUrl = entryUrl;
        this.entryId = entryId;
        this.entryName = entryName;
        this.entryTitle = entryTitle;
    }

    /**
     * Copies one full set of server values into this object. The two callers pass them by position
     * in the same order, so adding a field means changing this signature, saveBean and
     * refreshFromPreferences together, and swapping two neighbouring arguments of the same type
     * still compiles. apiKey, authKey, contacts, items, menus and banners are not touched here and
     * keep what their own setters stored.
     */
    private void applyServerFields(int sectionIndex, int uploadLimit, int vipLevel, int weight, int schemaVersion, String footerText, String headerText, int packageType, String appKey, int sortWeight, String appTitle, int versionCode, String versionName, int updateStatus, int hideFlag, int supportFlag, int payMode, int userLevel, int fileCount, String entryTitle, int themeId, String shareUrl, int shareFlag, String logoUrl, int authFlag, int searchFlag, int shelfFlag, int commentFlag, String aboutUrl, String iconUrl, String downloadUrl, String module, int version, int kind, String bundleId, String resourceBaseUrl, String description, String previewUrl, int layoutStyle, int accountStatus) {
        this.accountStatus = accountStatus;
        this.previewUrl = previewUrl;
        this.kind = kind;
        this.bundleId = bundleId;
        // Reads authKey from the shared instance, so setAuthKey must have run first; with authKey
        // "k" and server value "res" the result is "k/res", and a null authKey gives "null/res"
        // through string concatenation.
        this.resourceBaseUrl = BaseApplication.instance.appSettings.authKey + "/" + resourceBaseUrl;
        this.description = description;
        this.aboutUrl = aboutUrl;
        this.payloadVersion = version;
        this.iconUrl = iconUrl;
        this.downloadUrl = downloadUrl;
        this.shelfFlag = shelfFlag;
        this.commentFlag = commentFlag;
        this.searchFlag = searchFlag;
        this.authFlag = authFlag;
        this.shareFlag = shareFlag;
        this.logoUrl = logoUrl;
        this.themeId = themeId;
        this.shareUrl = shareUrl;
        this.entryTitle = entryTitle;
        this.fileCount = fileCount;
        setSectionIndex(sectionIndex);
        this.userLevel = userLevel;
        this.uploadLimit = uploadLimit;
        this.vipLevel = vipLevel;
        this.weight = weight;
        // the passed schema version is ignored; the value is always 2
        this.schemaVersion = 2;
        this.footerText = footerText;
        this.headerText = headerText;
        this.packageType = packageType;
        this.appKey = appKey;
        this.sortWeight = sortWeight;
        this.appTitle = appTitle;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.updateStatus = updateStatus;
        this.hideFlag = hideFlag;
        this.supportFlag = supportFlag;
        this.payMode = payMode;
        this.layoutStyle = layoutStyle;
    }

    /**
     * Writes to the shared BaseApplication.instance.appSettings, not to this, so calling it on any
     * other AppSettings object leaves that object unchanged.
     */
    public void saveBean(AppInfoBean bean) {
        BaseApplication.instance.appSettings.applyServerFields(bean.sectionIndex, bean.uploadLimit, bean.vipLevel, bean.weight, bean.schemaVersion, bean.footerText, bean.headerText, bean.packageType, bean.appKey, bean.sortWeight, bean.appTitle, bean.versionCode, bean.versionName, bean.updateStatus, bean.hideFlag, bean.supportFlag, bean.payMode, bean.userLevel, bean.fileCount, bean.entryTitle, bean.themeId, bean.shareUrl, bean.shareFlag, bean.logoUrl, bean.authFlag, bean.searchFlag, bean.shelfFlag, bean.commentFlag, bean.aboutUrl, bean.iconUrl, bean.downloadUrl, bean.module, bean.version, bean.kind, bean.bundleId, bean.resourceBaseUrl, bean.description, bean.previewUrl, bean.layoutStyle, bean.accountStatus);
    }

    /**
     * Rebuilds the server fields from the values TimeHelper has stored, reading each into a local
     * first and then making the same single call that saveBean makes, again on the shared
     * instance.
     */
    public void refreshFromPreferences() {
        int sectionIndex = TimeHelper.getSectionIndex();
        int uploadLimit = TimeHelper.getUploadLimit();
        int vipLevel = TimeHelper.getVipLevel();
        int weight = TimeHelper.getWeight();
        int schemaVersion = TimeHelper.getSchemaVersion();
        String footerText = TimeHelper.getFooterText();
        String headerText = TimeHelper.getHeaderText();
        int packageType = TimeHelper.getPackageType();
        String appKey = TimeHelper.getAppKey();
        int sortWeight = TimeHelper.getSortWeight();
        String appTitle = TimeHelper.getAppTitle();
        int versionCode = TimeHelper.getVersionCode();
        String versionName = TimeHelper.getVersionName();
        int updateStatus = TimeHelper.getUpdateStatus();
        int hideFlag = TimeHelper.getHideFlag();
        int supportFlag = TimeHelper.getSupportFlag();
        int payMode = TimeHelper.getPayMode();
        int userLevel = TimeHelper.getUserLevel();
        int fileCount = TimeHelper.getFileCount();
        String entryTitle = TimeHelper.getEntryTitle();
        int themeId = TimeHelper.getThemeId();
        String shareUrl = TimeHelper.getShareUrl();
        int shareFlag = TimeHelper.getShareFlag();
        String logoUrl = TimeHelper.getLogoUrl();
        int authFlag = TimeHelper.getAuthFlag();
        int searchFlag = TimeHelper.getSearchFlag();
        int shelfFlag = TimeHelper.getShelfFlag();
        int commentFlag = TimeHelper.getCommentFlag();
        String aboutUrl = TimeHelper.getAboutUrl();
        String iconUrl = TimeHelper.getIconUrl();
        String downloadUrl = TimeHelper.getDownloadUrl();
        String module = TimeHelper.getModule();
        int version = TimeHelper.getVersion();
        int kind = TimeHelper.getKind();
        String bundleId = TimeHelper.getBundleId();
        String resourceBaseUrl = TimeHelper.getResourceBaseUrl();
        String description = TimeHelper.getDescription();
        String previewUrl = TimeHelper.getPreviewUrl();
        int layoutStyle = TimeHelper.getLayoutStyle();
        int accountStatus = TimeHelper.getAccountStatus();

        // Argument order has to match the applyServerFields signature exactly, since many
        // neighbouring parameters share a type.
        BaseApplication.instance.appSettings.applyServerFields(sectionIndex, uploadLimit, vipLevel, weight, schemaVersion, footerText, headerText,
                packageType, appKey, sortWeight, appTitle, versionCode, versionName, updateStatus,
                hideFlag, supportFlag, payMode, userLevel, fileCount, entryTitle, themeId,
                shareUrl, shareFlag, logoUrl, authFlag, searchFlag, shelfFlag, commentFlag,
                aboutUrl, iconUrl, downloadUrl, module, version, kind, bundleId, resourceBaseUrl, description,
                previewUrl, layoutStyle, accountStatus);
    }

    public boolean isKindOne() {
        return kind == 1;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public boolean isSearchEnabled() {
        return searchFlag == 1;
    }

    public void setContact(String contactName, String contactEmail, String contactUrl) {
        this.contactName = contactName;
        this.contactEmail = contactEmail;
        this.contactUrl = contactUrl;
    }


    public void setPlaceholder(String resourceBaseUrl) {

    }


    /**
     * Needs all three at once: a non-guest login state, accountStatus 1 and a current user object;
     * if any one is missing the result is false.
     */
    public boolean isLoginReady() {
        return isAccountActive() && BaseApplication.instance.getCurrentUser() != null;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public boolean isAuthEnabled() {
        return authFlag == 1;
    }

    public boolean isLayoutStyleTwo() {
        return layoutStyle == 2;
    }

    public boolean isShelfEnabled() {
        return shelfFlag == 1;
    }

    public boolean isCommentEnabled() {
        return commentFlag == 1;
    }

    public boolean isLoginRequired() {
        return shareFlag == 1;
    }


    /**
     * The guest check runs first and short-circuits, so accountStatus only matters for a non-guest
     * login state.
     */
    public boolean isAccountActive() {
        return !BaseApplication.instance.getLoginState().isGuest() && accountStatus == 1;
    }

    public boolean isLevelThree() {
        return userLevel == 3;
    }

    public void setMenusAndHome(List<AppInfoBean.Menu> menus, AppInfoBean.HomeConfig homeConfig) {
        this.menus = menus;
        this.homeConfig = homeConfig;
    }

    /**
     * Stores the menu items and recomputes vipEnabled from them; Book.isTrialMode reads the result
     * through the shared instance.
     */
    public void setItems(List<AppInfoBean.MenuItem> items) {
        this.items = items;
        // A list that CollectionUtils.isNotEmpty rejects is replaced by the default items, so the
        // VIP scan below still has items to look at.
        if (!CollectionUtils.isNotEmpty(this.items)) {
            this.items = AppInfoBean.MenuItem.defaultItems();
        }
        // Reset first so that a VIP item from an earlier list does not stay in effect after the
        // items change.
        this.vipEnabled = false;
        // VIP turns on only when VVPController.isVipSupported() holds and at least one item has
        // type 15; for example, item types [3, 15] give true and [3, 4] give false, and the same
        // applies to the default list.
        if(VVPController.isVipSupported() && CollectionUtils.isNotEmpty(this.items)) {
            for(AppInfoBean.MenuItem menuItem : this.items) {
                if(menuItem.type == 15) {
                    this.vipEnabled = true;
                }
            }
        }
    }

    public boolean isVipEnabled() {
        return this.vipEnabled;
    }

    public void setBanners(List<AppInfoBean.Banner> banners) {
        this.banners = banners;
    }

    public boolean isLevelTwo() {
        return userLevel == 2;
    }

    public boolean isLevelOne() {
        return userLevel == 1;
    }
}
