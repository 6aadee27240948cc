/*
 * Holds one hot word row as eight private fields set by the constructor: word value, value and
 * translation strings, three int ids and two string ids. No accessors are declared.
 */
package com.bravano.vvportal.dict.content.bean;

public class HotWordFullData {
    private int xId;
    private String wordValue;
    private String value;
    private String translation;
    private int offsetXId;
    private int entryXId;
    private String refId;
    private String prtId;

    public HotWordFullData(int xId, String wordValue, String value, String translation, int offsetXId,
                           int entryXId, String refId, String prtId) {
        this.xId = xId;
        this.wordValue = wordValue;
        this.value = value;
        this.translation = translation;
        this.offsetXId = offsetXId;
        this.entryXId = entryXId;
        this.refId = refId;
        this.prtId = prtId;
    }
}
