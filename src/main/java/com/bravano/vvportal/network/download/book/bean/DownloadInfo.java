package com.bravano.vvportal.network.download.book.bean;

public class DownloadInfo {

    public int bookId;

    public String fileName;

    public String resourcePath;

    public int retryCountFast;

    public int retryCountNormal;

    public String mergeName;
}
