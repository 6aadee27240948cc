package com.bravano.vvportal.download;

public class PageStamp {
    public long startTime;
    public long endTime;
    public int startIndex;
    public int endIndex;
    public void reset() {
        startTime = 0;
        startIndex = 0;
        endTime = 0;
        endIndex = 0;
    }
}
