/*
 * Mutable holder for one book download's metadata: page counts, size and page dimensions,
 * background-music settings, display and layout options, key and mapping file names, and the PDF
 * download switch and URL. Fields are public and are set either one by one after the no-argument
 * constructor or all at once by the long constructor, which stores several arguments under
 * different field names.
 */
package com.bravano.vvportal.network.download.book.bean;

public class DownloadInfo {

    public int bookId;

    public String fileName;

    public String resourcePath;

    public int fullCount;

    public int trialCount;

    public String mergeName;

    public long size;

    public int width;

    public int height;

    public int bgmId;

    public String bgmStart;

    public String bgmEnd;

    public int bgmLoop;

    public int pageBgmLoop;

    public int display;

    public int menuVisible;

    public String fontPath;

    public int courseType;

    public long updateTime;

    public String keyaPath;

    public String trialAuthKeyaName;

    public String pdfMappingName;

    public String authKeyUrl;

    public String authMappingName;

    public int orientation;

    public int typeSetting;

    public int pageShowType;

    public int pptPageShowType;

    public int status;

    public long authTime;

    public int questionFontSize;

    public int pdfDownloadActive;

    public String pdfDownloadUrl;

    /**
     * Leaves every field at its Java default: 0 for numbers and null for strings.
     */
    public DownloadInfo() {
    }

    /**
     * Arguments are matched by position, and their order differs from the field declarations, so
     * check each position against the assignments below when calling.
     */
    public DownloadInfo(int bookId, int pageCount, int trial, long size, int width, int height, int bgmId,
                        String bgmStart, String bgmEnd, int bgmLoop, int pageBgmLoop, int display, int menuVisible,
                        String fontPath, String resourcePath, int courseType, long updateTime, String keyaPath,
                        String pdfPath, String trialAuthKeyaName, String pdfMappingName, String authKeyUrl,
                        String authMappingName, int orientation, int typeSetting, int pageShowType,
                        int pptPageShowType, int status, long authTime, int questionFontSize, int pdfDownloadActive,
                        String pdfDownloadUrl) {
        this.bookId = bookId;
        // The pageCount argument is stored as fullCount, and trial is stored as trialCount.
        this.fullCount = pageCount;
        this.trialCount = trial;
        this.size = size;
        this.width = width;
        this.height = height;
        this.bgmId = bgmId;
        this.bgmStart = bgmStart;
        this.bgmEnd = bgmEnd;
        this.bgmLoop = bgmLoop;
        this.pageBgmLoop = pageBgmLoop;
        this.display = display;
        this.menuVisible = menuVisible;
        this.fontPath = fontPath;
        this.resourcePath = resourcePath;
        // mergeName takes the same value as resourcePath; no separate argument sets it.
        this.mergeName = resourcePath;
        this.courseType = courseType;
        this.updateTime = updateTime;
        this.keyaPath = keyaPath;
        // The pdfPath argument ends up in fileName.
        this.fileName = pdfPath;
        this.trialAuthKeyaName = trialAuthKeyaName;
        this.pdfMappingName = pdfMappingName;
        this.authKeyUrl = authKeyUrl;
        this.authMappingName = authMappingName;
        this.orientation = orientation;
        this.typeSetting = typeSetting;
        this.pageShowType = pageShowType;
        this.pptPageShowType = pptPageShowType;
        this.status = status;
        this.authTime = authTime;
        this.questionFontSize = questionFontSize;
        this.pdfDownloadActive = pdfDownloadActive;
        this.pdfDownloadUrl = pdfDownloadUrl;
    }
}
