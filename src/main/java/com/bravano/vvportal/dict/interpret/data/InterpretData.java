/*
 * Carries one dictionary entry through lookup and display. The constructor fixes the lookup facts:
 * the row ids in the INDEX_X, OFFSET_X and ENTRY_X tables, the entry text, and where the entry's
 * data sits in a named file (a byte offset and a size). Three display fields start as null and are
 * filled in afterwards through their setters: the decoded HTML, the asset folder URL and the
 * styled entry text. Nothing here reads the file; callers use the offset, size and file name to do
 * that.
 */
package com.bravano.vvportal.dict.interpret.data;

import android.text.SpannableStringBuilder;

import java.io.File;

public class InterpretData {
    /**
     * INDEX_X 表主键值
     */
    private int indexXId;
    /**
     * OFFSET_X 表主键值
     */
    private int offsetXId;
    /**
     * ENTRY_X 表主键值
     */
    private int entryXId;
    /**
     * 单词实际内容
     */
    private String entryValue;
    /**
     * 单词展示内容
     */
    private String wordValue;
    /**
     * 单词xml内容
     */
    private String xmlContent;
    /**
     * 单词数据在当前解释文件中的偏移量
     */
    private int dataOffset;
    /**
     * 单词数据在解释文件中占用的字节数
     */
    private int dataSize;
    /**
     * 当前数据所属的文件名
     */
    private String fileName;
    /**
     * 单词数据对应的唯一id
     */
    private String entryId;
    /**
     * 词典解释类型
     */
    private int type;
    /**
     * 解析过的html文本
     */
    private String decHtmlContent;
    /**
     * assets解压路径 (前后都已包装成媒体协议形式的路径，直接拼接媒体路径没问题)
     */
    private String assetFilePath;

    /**
     * 处理过的单词内容
     */
    private SpannableStringBuilder entryValueSSB;

    /**
     * Stores all eleven arguments exactly as given, with no checks. The offset, size and type are
     * taken at face value.
     */
    public InterpretData(int indexXId, int offsetXId, int entryXId, String entryValue, String wordValue, String xmlContent, int dataOffset, int dataSize, String fileName, String entryId, int type) {
        this.indexXId = indexXId;
        this.offsetXId = offsetXId;
        this.entryXId = entryXId;
        this.entryValue = entryValue;
        this.wordValue = wordValue;
        this.xmlContent = xmlContent;
        this.dataOffset = dataOffset;
        this.dataSize = dataSize;
        this.fileName = fileName;
        this.entryId = entryId;
        this.type = type;
    }

    /**
     * Returns null until setAssetFilePath has been called.
     */
    public String getAssetFilePath() {
        return assetFilePath;
    }

    public void setEntryValueSSB(SpannableStringBuilder entryValueSSB) {
        this.entryValueSSB = entryValueSSB;
    }

    public void setAssetFilePath(File assetFilePath) {
        this.assetFilePath = "file://" + assetFilePath.getAbsolutePath() + "/";
    }

    public void setDecHtmlContent(String decHtmlContent) {
        this.decHtmlContent = decHtmlContent;
    }

    public int getDataOffset() {
        return dataOffset;
    }

    public int getDataSize() {
        return dataSize;
    }

    public String getDecHtmlContent() {
        return decHtmlContent;
    }

    public String getEntryId() {
        return entryId;
    }

    public String getEntryValue() {
        return entryValue;
    }

    /**
     * Null until setEntryValueSSB is called.
     */
    public SpannableStringBuilder getEntryValueSSB() {
        return entryValueSSB;
    }

    public String getFileName() {
        return fileName;
    }

    public int getIndexXId() {
        return indexXId;
    }

    public int getOffsetXId() {
        return offsetXId;
    }

    /**
     * Includes every field, including the full XML and decoded HTML text, so the result can be
     * very long for large entries.
     */
    @Override
    public String toString() {
        return "InterpretData{" +
                "indexXId=" + indexXId +
                ", offsetXId=" + offsetXId +
                ", entryXId=" + entryXId +
                ", entryValue='" + entryValue + '\'' +
                ", wordValue='" + wordValue + '\'' +
                ", xmlContent='" + xmlContent + '\'' +
                ", dataOffset=" + dataOffset +
                ", dataSize=" + dataSize +
                ", fileName='" + fileName + '\'' +
                ", entryId='" + entryId + '\'' +
                ", type=" + type +
                ", decHtmlContent='" + decHtmlContent + '\'' +
                ", assetFilePath='" + assetFilePath + '\'' +
                ", entryValueSSB=" + entryValueSSB +
                '}';
    }
}
