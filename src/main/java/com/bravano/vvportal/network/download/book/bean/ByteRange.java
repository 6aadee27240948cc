/*
 * Immutable pair of long offsets, start and end, both fixed when the object is built.
 */
package com.bravano.vvportal.network.download.book.bean;

public class ByteRange {

    public final long start;

    public final long end;

    public ByteRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
