/*
 * Mutable holder of byte offsets and counts; ProgressReporter reads pairs of these fields as done
 * and total values.
 */
package com.bravano.vvportal.hls;

public class DownloadProgress {

    public long totalSize;

    public long resumeOffset;

    public long streamedBytes;

    public long startOffset;

    public long totalLength;

    public long fileOffset;

    public long doneBytes;

    public long totalBytes;

    public long bytesRead;

    public long startPos;

    public long chapterPos;

    public long fileBytes;
}
