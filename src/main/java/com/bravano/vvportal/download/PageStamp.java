/*
 * Mutable record of a page number and chunk counters; reset returns each field to zero.
 */
package com.bravano.vvportal.download;

public class PageStamp {
    public long chunkRemaining;
    public long chunkLength;
    public int chunkReceived;
    public int page;
    public void reset() {
        chunkRemaining = 0;
        chunkReceived = 0;
        chunkLength = 0;
        page = 0;
    }
}
