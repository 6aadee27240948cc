/*
 * Plain holder for one dictionary favorite. The constructor fixes eleven string fields that have
 * getters only, while XId and favTime start at 0 and are the only two values set afterwards,
 * through setters.
 */
package com.bravano.vvportal.dict.main.data.bean;

public class DictFavBean {
    /**
     * The constructor does not set this, so a new bean reports 0 until setXId is called.
     */
    private int XId;
    private String modeName;
    private String paramEId;
    private String paramType;
    private String paramHwArr;
    private String paramNameArr;
    private String paramXmlPath;
    private String paramTxt1;
    private String paramTxt2;
    private String paramTxt3;
    private String prmCollectionId;
    private String prmCollectionXmlTree;
    /**
     * Also 0 after construction until setFavTime is called; this class gives it no unit.
     */
    private long favTime;

    /**
     * Stores each argument as given, with no null checks, in the same order as the getters below.
     */
    public DictFavBean(String modeName, String paramEId, String paramType, String paramHwArr, String paramNameArr,
                       String paramXmlPath, String paramTxt1, String paramTxt2, String paramTxt3,
                       String prmCollectionId, String prmCollectionXmlTree) {
        this.modeName = modeName;
        this.paramEId = paramEId;
        this.paramType = paramType;
        this.paramHwArr = paramHwArr;
        this.paramNameArr = paramNameArr;
        this.paramXmlPath = paramXmlPath;
        this.paramTxt1 = paramTxt1;
        this.paramTxt2 = paramTxt2;
        this.paramTxt3 = paramTxt3;
        this.prmCollectionId = prmCollectionId;
        this.prmCollectionXmlTree = prmCollectionXmlTree;
    }

    public int getXId() {
        return XId;
    }

    /**
     * One of only two setters; every other field stays as constructed.
     */
    public void setXId(int XId) {
        this.XId = XId;
    }

    public String getModeName() {
        return modeName;
    }

    public String getParamEId() {
        return paramEId;
    }

    public String getParamType() {
        return paramType;
    }

    public String getParamHwArr() {
        return paramHwArr;
    }

    public String getParamNameArr() {
        return paramNameArr;
    }

    public String getParamXmlPath() {
        return paramXmlPath;
    }

    public String getParamTxt1() {
        return paramTxt1;
    }

    public String getParamTxt2() {
        return paramTxt2;
    }

    public String getParamTxt3() {
        return paramTxt3;
    }

    public String getPrmCollectionId() {
        return prmCollectionId;
    }

    public String getPrmCollectionXmlTree() {
        return prmCollectionXmlTree;
    }

    public long getFavTime() {
        return favTime;
    }

    public void setFavTime(long favTime) {
        this.favTime = favTime;
    }
}
