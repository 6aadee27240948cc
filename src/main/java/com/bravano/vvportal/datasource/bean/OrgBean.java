/*
 * Holds one organization tab entry: the organization's ids and name, enterprise and page ids, a
 * tab label and two image strings, a department string, a member id and an enable value. Every
 * field except _id is fixed by the constructor and only read through getters; _id is changed only
 * through set_id.
 */
package com.bravano.vvportal.datasource.bean;

public class OrgBean {
    /**
     * Not a constructor argument, so it keeps the int default 0 until set_id is called; a fresh
     * instance reads 0.
     */
    private int _id;
    private int orgId;
    private String orgIdf;
    private String orgName;
    private int enterpriseId;
    private int pageId;
    private String tabName;
    private String tabImage;
    private String tabSelectedImage;
    private String departmentStr;
    private int memberId;
    private int enable;

    /**
     * Takes every field except _id, in declaration order, and stores string arguments as given,
     * including null.
     */
    public OrgBean(int orgId, String orgIdf, String orgName, int enterpriseId, int pageId, String tabName,
                   String tabImage, String tabSelectedImage, String departmentStr, int memberId, int enable) {
        this.orgId = orgId;
        this.orgIdf = orgIdf;
        this.orgName = orgName;
        this.enterpriseId = enterpriseId;
        this.pageId = pageId;
        this.tabName = tabName;
        this.tabImage = tabImage;
        this.tabSelectedImage = tabSelectedImage;
        this.departmentStr = departmentStr;
        this.memberId = memberId;
        this.enable = enable;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getOrgIdf() {
        return orgIdf;
    }

    public String getOrgName() {
        return orgName;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public int getPageId() {
        return pageId;
    }

    public String getTabName() {
        return tabName;
    }

    public String getTabImage() {
        return tabImage;
    }

    public String getTabSelectedImage() {
        return tabSelectedImage;
    }

    public String getDepartmentStr() {
        return departmentStr;
    }

    public int getMemberId() {
        return memberId;
    }

    public int getEnable() {
        return enable;
    }
}
