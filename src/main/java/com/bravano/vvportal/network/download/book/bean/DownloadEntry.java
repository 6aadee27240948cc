/*
 * Plain holder for a download's total size, a per-integer map of ByteRange values, and a chapter
 * list. The ranges map is final and created empty with the object; chapters stays null until
 * assigned.
 */
package com.bravano.vvportal.network.download.book.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadEntry {

    public long totalSize;

    public final HashMap<Integer, ByteRange> ranges = new HashMap<>();

    public ArrayList<ChapterInfo> chapters;
}
