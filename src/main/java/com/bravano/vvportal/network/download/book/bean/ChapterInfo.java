/*
 * Plain record for a chapter's page and file, holding start, end and current offsets as longs.
 */
package com.bravano.vvportal.network.download.book.bean;

public class ChapterInfo {

    public int page;

    public String filePath;

    public long startOffset;

    public long endOffset;

    public long offset;
}
