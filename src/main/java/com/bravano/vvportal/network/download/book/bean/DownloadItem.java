/*
 * Plain record describing one downloadable item: its book, lesson, file type, path, resource id,
 * size and position data.
 */
package com.bravano.vvportal.network.download.book.bean;

public class DownloadItem {

    public int bookId;

    public int fileType;

    public int lessonId;

    public String path;

    public String resourceId;

    public int position;

    public long size;

    public int index;

    public int subType;

    public int duration;
}
