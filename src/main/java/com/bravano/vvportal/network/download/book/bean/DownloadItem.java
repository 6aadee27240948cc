package com.bravano.vvportal.network.download.book.bean;

public class DownloadItem {

    public int bookId;

    public int fileType;

    public int lessonId;

    public String path;

    public String resourceId;
}
