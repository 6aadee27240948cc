package com.bravano.vvportal.network.download.book.bean;

public class DownloadTask {

    public int width;

    public int height;

    public boolean active;
}
