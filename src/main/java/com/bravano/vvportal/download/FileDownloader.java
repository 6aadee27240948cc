/*
 * Downloads files over HTTP for a task object, resuming from a partly written ".temp" file and
 * renaming it into place once it is complete. downloadChunks streams one response through
 * copyStream, which splits the bytes across an ordered list of chunks. Each chunk is written to
 * its own temp file, and finishChunk renames it and may parse it as a PDF page. downloadFromUrl
 * writes a whole response into one file through writeStreamToFile, which reports progress in steps
 * chosen by the item's file type, while fetchAuthKey fetches and stores a key through a blocking
 * Volley request. Progress, cancellation and chunk state live on the shared task, and per-call
 * counters are instance fields, so overlapping calls on one instance would mix their counters.
 */
package com.bravano.vvportal.download;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.api.ApiUrl;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.download.progress.ProgressReporter;
import com.bravano.vvportal.hls.HlsDownloadHelper;
import com.bravano.vvportal.hls.DownloadStatusChecker;
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.network.RequestParamBuilder;
import com.bravano.vvportal.booksync.ApiClient;
import com.bravano.vvportal.booksync.HeaderStringRequest;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.network.download.book.bean.ChapterInfo;
import com.bravano.vvportal.network.download.book.bean.DownloadItem;
import com.bravano.vvportal.statistic.TrafficStatistic;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public class FileDownloader {
    /**
     * Bytes counted toward the next periodic progress save in copyStream and compared with
     * saveThreshold; only type 12 items add to it.
     */
    private long bytesSinceSave = 0;
    /**
     * Set in copyStream to one thirty-sixth of the total size, e.g. 72,000,000 bytes gives a save
     * every 2,000,000 bytes. A total below 36 gives 0, so every read saves; resetPositions clears
     * both values.
     */
    private long saveThreshold;
    /**
     * Shared task state: the current chapter, per-chunk counters in stamp, progress, the temp
     * file, and the cancel and page-change flags checked between reads.
     */
    private final LoadThread task;

    FileDownloader(LoadThread task) {
        this.task = task;
    }

    /**
     * Makes chunk i current by storing it on the task, resetting the per-chunk counters, computing
     * how many of its bytes are still missing, and opening its .temp file after existingLength
     * bytes. endOffset is inclusive, so offsets 0..99 give chunkLength 100; with 30 bytes already
     * on disk, chunkRemaining is 70. Only the first chunk is opened with a nonzero existingLength.
     */
    private RandomAccessFile openChunkFile(ArrayList<ChapterInfo> chunks, int i, long existingLength) throws IOException {
        task.chapter = chunks.get(i);
        // The page counter on stamp is bumped only while the page load manager's position is 0.
        if (task.pageLoadManager.position == 0) {
            task.stamp.page++;
        }
        resetCounters();
        task.stamp.chunkLength = task.chapter.endOffset - task.chapter.startOffset + 1;
        task.stamp.chunkRemaining = task.stamp.chunkLength - existingLength;
        task.outputFile = new File(task.chapter.filePath + ".temp");
        return HlsFileDecoder.openAt(task.outputFile, existingLength);
    }

    private void resetCounters() {
        task.stamp.reset();
    }

    /**
     * Reads the response once and cuts it into the chunks in order, so the stream has to begin at
     * the first missing byte of chunk 0 and the chunks follow one another without gaps. It returns
     * once the last chunk is finished, ignoring any bytes past it. It breaks when the task is
     * cancelled or the page changes, leaving the current chunk as a .temp file for a later resume.
     */
    private void copyStream(DbConnection dbConn, CourseContext courseCtx, DownloadItem item, InputStream in, long existingLength, ArrayList<ChapterInfo> chunks) throws IOException {
        byte[] buf = new byte[8192];
        int chunkCount = chunks.size();
        // Type 12 items also track a resume offset and trigger periodic saves.
        boolean isResourceType = item.fileType == 12;

        RandomAccessFile out = null;
        try {
            saveThreshold = task.progress.totalSize / 36;
            bytesSinceSave = 0L;
            // resumeOffset starts at the bytes already on disk, so reported positions continue
            // from the partial file.
            if (isResourceType) task.progress.resumeOffset = existingLength;

            int i = 0;
            out = openChunkFile(chunks, 0, existingLength);
            readLoop:
            while (true) {
                int n = in.read(buf);
                if (n == -1) break;
                task.progress.streamedBytes += n;
                if (isResourceType) {
                    task.progress.resumeOffset += n;
                    bytesSinceSave += n;
                }

                task.stamp.chunkReceived += n;
                // chunkReceived counts the bytes of this chunk read in this call, which gives
                // three cases: the read stays inside the chunk, ends exactly at its end, or
                // crosses it.
                if (task.stamp.chunkRemaining > task.stamp.chunkReceived) {
                    out.write(buf, 0, n);
                    // Progress is advanced on every read only for the first three pages; other
                    // pages advance only in finishChunk, and only when its condition holds.
                    if (task.chapter.page <= 3) {
                        ProgressReporter.advance(task.info, task.progress, task.progress.startOffset + task.progress.resumeOffset);
                    }
                } else if (task.stamp.chunkRemaining == task.stamp.chunkReceived) {
                    out.write(buf, 0, n);
                    finishChunk(dbConn, courseCtx, out, task.chapter, task.outputFile, item);
                    resetCounters();
                    // With no next chunk the whole list is done, and the method returns without
                    // reaching the save or cancel checks.
                    if (++i < chunkCount) out = openChunkFile(chunks, i, 0L);
                    else return;
                } else {
                    // The read crosses the end of the current chunk: finish it and spill the rest into the following chunks
                    long start = out.getFilePointer();
                    // The file pointer already counts any bytes that were on disk, so chunkLength
                    // minus it is what this chunk still takes. E.g. chunkLength 100, pointer 95
                    // and a read of 20: 5 bytes finish this chunk and 15 carry over.
                    long remain = task.stamp.chunkLength - start;
                    out.write(buf, 0, (int) remain);
                    finishChunk(dbConn, courseCtx, out, task.chapter, task.outputFile, item);
                    resetCounters();
                    // From here, remain is the offset into buf where the unwritten bytes start,
                    // and n is how many of them are left.
                    n -= (int) remain;

                    while (n != 0) {
                        i++;
                        if (i < chunkCount) {
                            out = openChunkFile(chunks, i, 0L);
                            // The leftover bytes fit inside this next chunk, so they are written
                            // from offset remain and recorded as received; continue readLoop then
                            // skips the save check and the cancel check for this read.
                            if (task.stamp.chunkRemaining > n) {
                                out.write(buf, (int) remain, n);
                                task.stamp.chunkReceived += n;
                                continue readLoop;
                            } else {
                                // The leftover bytes fill this chunk completely, possibly with
                                // some to spare, so exactly its remaining length is written,
                                // remain moves forward and the chunk is finished. E.g. 15 leftover
                                // bytes into a chunk needing 10 leave 5 for the next pass.
                                long thisChunk = task.stamp.chunkRemaining;
                                out.write(buf, (int) remain, (int) thisChunk);
                                remain += thisChunk;
                                n -= (int) thisChunk;
                                finishChunk(dbConn, courseCtx, out, task.chapter, task.outputFile, item);
                                resetCounters();
                                // When the bytes end exactly on a chunk boundary, the next chunk
                                // is opened here because the inner loop exits before its own
                                // increment.
                                if (n == 0) {
                                    i++;
                                    if (i < chunkCount) out = openChunkFile(chunks, i, 0L);
                                    else return;
                                }
                            }
                        } else {
                            // Bytes beyond the last chunk are dropped.
                            return;
                        }
                    }
                }

                // Saves are made only for type 12 items, each time about saveThreshold bytes have
                // arrived since the last one.
                if (isResourceType && bytesSinceSave >= saveThreshold) {
                    ProgressReporter.report(courseCtx, task.downloadTask, task.progress);
                    bytesSinceSave = 0L;
                }
                if (task.cancelled || task.pageLoadManager.changed) break;
            }
        } finally {
            // out may already have been closed by finishChunk; closing a RandomAccessFile a second
            // time has no effect.
            if (out != null) out.close();
            resetPositions();
        }
    }

    /**
     * Closes the chunk's temp file and renames it to the chunk's final path, throwing if the
     * rename fails, which ends the caller's loop. The chunk then goes to parsePdfChunk when it is
     * one of the first three pages, belongs to the book currently open, or the page load manager
     * is offline. Because && binds tighter than ||, the open-book test needs both of its parts. A
     * parse failure calls failParsePdf and returns without calling stopDownload.
     */
    private void finishChunk(DbConnection dbConn, CourseContext courseCtx, RandomAccessFile out, ChapterInfo chunk, File tempFile, DownloadItem item) throws IOException {
        out.close();
        if (!tempFile.renameTo(new File(chunk.filePath))) {
            throw new IOException("fail rename pdf file after download " + chunk.page);
        }
        if (chunk.page <= 3 || BaseApplication.instance.bookOpened && BaseApplication.instance.openedBookId == task.downloadTask.bookId || task.pageLoadManager.offline) {
            ProgressReporter.advance(task.info, task.progress, chunk.endOffset + 1);
            if (!task.parsePdfChunk(dbConn, courseCtx, task.downloadTask.userId, item.bookId, item.path, chunk.page)) {
                task.failParsePdf();
                return;
            }
            DownloadStatusChecker.stopDownload(task.downloadTask);
        }
    }

    /**
     * Copies the rest of the response into out with progress reports in steps chosen by fileType,
     * then renames tempFile to saveFile and sends a final full report. Counters start from
     * existingLength so a resumed download reports its true share, and totalLength is the full
     * size including those bytes. A cancel or page change returns before the rename, leaving the
     * temp file for a later resume.
     */
    private void writeStreamToFile(CourseContext courseCtx, DownloadItem item, InputStream in, RandomAccessFile out, File tempFile, File saveFile, long existingLength, long totalLength) throws IOException {
        // The counters are instance fields, so they are cleared first to drop values left by an
        // earlier call.
        resetProgress();
        boolean isTracked = ProgressReporter.isTracked(task.progress, item.fileType);
        switch (item.fileType) {
            case 15:
                typeFifteenBytes = existingLength;
                break;
            case 1:
                task.progress.totalSize = totalLength;
                typeOneBytes = existingLength;
                break;
            case 17:
            case 24:
            case 101:
            case 102:
            case 103:
                streamBytes = existingLength;
                task.progress.totalLength = totalLength;
                task.progress.fileOffset = existingLength;
                // Stream types save progress about every 1/99 of the total, e.g. 9,900 bytes gives
                // a save every 100 bytes; totals under 99 give 0 and a save on every read.
                streamReportThreshold = (long) (totalLength / 99f);
                break;
            default:
                if (isTracked) {
                    if (GoodsTypeUtil.isSpecialType(item.fileType)) {
                        task.progress.doneBytes += existingLength;
                        // Special types report every 1/100 of totalBytes and other tracked types
                        // every 1/50 below, while untracked types report nothing.
                        videoReportThreshold = (long) (task.progress.totalBytes / 100f);
                        videoBytes = existingLength;
                        BookStateUtils.markDownloading(courseCtx, item.bookId, item.index);
                    } else {
                        reportThreshold = (long) (task.progress.totalBytes / 50f);
                        if (item.fileType == 8) {
                            itemBytes = existingLength;
                            BookStateUtils.updateStatus(courseCtx, 1, item.bookId, item.index);
                        }
                    }
                }
                break;
        }

        byte[] buf = new byte[8192];
        while (true) {
            int n = in.read(buf);
            if (n == -1) break;
            out.write(buf, 0, n);
            task.progress.bytesRead += n;
            // The check comes after the write, so the last buffer read is kept in the temp file
            // before returning.
            if (task.cancelled || task.pageLoadManager.changed) return;

            switch (item.fileType) {
                case 15: {
                    typeFifteenBytes += n;
                    float fraction = (float) typeFifteenBytes / (float) totalLength;
                    // A report fires only when the fraction has grown by more than 1% since the
                    // last one; with 1,000 total bytes, the first report comes once 11 bytes have
                    // arrived.
                    if (fraction - typeFifteenProgress > 0.01f) {
                        ProgressReporter.report(task.info, fraction);
                        typeFifteenProgress = fraction;
                    }
                    break;
                }
                case 1: {
                    typeOneBytes += n;
                    float fraction = (float) typeOneBytes / (float) totalLength;
                    if (fraction - typeOneProgress > 0.01f) {
                        ProgressReporter.report(task.info, task.progress, typeOneBytes);
                        typeOneProgress = fraction;
                    }
                    break;
                }
                case 17:
                case 24:
                case 101:
                case 102:
                case 103: {
                    streamBytes += n;
                    float fraction = (float) streamBytes / (float) totalLength;
                    if (fraction - streamProgress > 0.01f) {
                        ProgressReporter.advance(task.info, fraction);
                        streamProgress = fraction;
                    }
                    task.progress.fileOffset += n;
                    streamBytesSinceReport += n;
                    if (streamBytesSinceReport >= streamReportThreshold) {
                        ProgressReporter.report(task.downloadTask, task.info, task.progress, courseCtx, item.fileType);
                        streamBytesSinceReport = 0L;
                    }
                    break;
                }
                default:
                    if (isTracked) {
                        task.progress.doneBytes += n;
                        if (GoodsTypeUtil.isSpecialType(item.fileType)) {
                            videoBytesSinceReport += n;
                            if (videoBytesSinceReport >= videoReportThreshold) {
                                ProgressReporter.report(task.downloadTask, task.info, task.progress, courseCtx, item.fileType);
                                videoBytesSinceReport = 0L;
                            }
                            videoBytes += n;
                            float fraction = (float) videoBytes / (float) totalLength;
                            if (fraction - videoProgress > 0.01f) {
                                BookStateUtils.updateDownloadingProgress(courseCtx, item.bookId, item.index, (int) (fraction * 100));
                                videoProgress = fraction;
                            }
                        } else {
                            bytesSinceReport += n;
                            if (bytesSinceReport >= reportThreshold) {
                                ProgressReporter.report(task.downloadTask, task.info, task.progress, courseCtx, item.fileType);
                                bytesSinceReport = 0L;
                            }
                            if (item.fileType == 8) {
                                itemBytes += n;
                                // Type 8 measures against item.size rather than totalLength.
                                float progressFraction = (float) itemBytes / (float) item.size;
                                if (progressFraction - itemProgress > 0.01f) {
                                    BookStateUtils.updateItemProgress(item, progressFraction * 100f);
                                    itemProgress = progressFraction;
                                }
                            }
                        }
                    }
                    break;
            }
        }

        // Renaming only after the loop means saveFile appears only once the stream has ended.
        if (!tempFile.renameTo(saveFile)) {
            throw new IOException("fail rename file  saveFile=" + saveFile.getAbsolutePath());
        }

        // Final reports at the full amount, since the 1% steps above can stop just short of it.
        switch (item.fileType) {
            case 15:
                ProgressReporter.report(task.info, 1.0f);
                break;
            case 1:
                ProgressReporter.report(task.info, task.progress, totalLength);
                break;
            case 17:
            case 24:
            case 101:
            case 102:
            case 103:
                ProgressReporter.advance(task.info, 1.0f);
                ProgressReporter.report(task.downloadTask, task.info, task.progress, courseCtx, item.fileType);
                break;
            default:
                if (isTracked) {
                    if (GoodsTypeUtil.isSpecialType(item.fileType)) {
                        ProgressReporter.report(task.downloadTask, task.info, task.progress, courseCtx, item.fileType);
                        BookStateUtils.updateDownloadingProgress(courseCtx, item.bookId, item.index, 100);
                    } else {
                        ProgressReporter.report(task.downloadTask, task.info, task.progress, courseCtx, item.fileType);
                        if (item.fileType == 8) {
                            BookStateUtils.updateItemProgress(item, 100f);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Per-call progress state for writeStreamToFile: byte totals, last reported fractions and
     * report thresholds for each group of types, all cleared by resetProgress.
     */
    private long typeFifteenBytes = 0L;
    private float typeFifteenProgress = 0f;

    private long typeOneBytes = 0L;
    private float typeOneProgress = 0f;

    private long streamBytes = 0L;
    private float streamProgress = 0f;

    private long bytesSinceReport = 0L;
    private long reportThreshold = 0L;

    private long itemBytes = 0L;
    private float itemProgress = 0f;

    private long streamBytesSinceReport = 0L;
    private long streamReportThreshold = 0L;

    private long videoBytesSinceReport = 0L;
    private long videoReportThreshold = 0L;

    private long videoBytes = 0L;
    private float videoProgress = 0f;

    private void resetProgress() {
        typeFifteenBytes = 0L;
        typeFifteenProgress = 0f;

        typeOneBytes = 0L;
        typeOneProgress = 0f;

        streamBytes = 0L;
        streamProgress = 0f;

        bytesSinceReport = 0L;
        reportThreshold = 0L;

        itemBytes = 0L;
        itemProgress = 0f;

        streamBytesSinceReport = 0L;
        streamReportThreshold = 0L;

        videoBytesSinceReport = 0L;
        videoReportThreshold = 0L;

        videoBytes = 0L;
        videoProgress = 0f;
    }

    /**
     * Clears copyStream's save counters once it ends, however it ends.
     */
    private void resetPositions() {
        bytesSinceSave = 0L;
        saveThreshold = 0L;
    }

    /**
     * Downloads one response covering all chunks, resuming from the temp file of the first chunk;
     * in offline mode it only marks all books paused and returns. streamedBytes is zeroed here,
     * and the finally block records it as traffic even when the copy failed or was skipped.
     */
    public void downloadChunks(DbConnection dbConn, CourseContext courseCtx, URL url, long fileSize, long remoteLength, DownloadItem item, ArrayList<ChapterInfo> chunks) throws IOException {
        if (ApiClient.isOfflineMode(true)) {
            BookStateUtils.setAllPaused(courseCtx, true);
            return;
        }
        task.checkNetwork();
        task.progress.streamedBytes = 0L;

        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            File dest = new File(chunks.get(0).filePath);
            File temp = new File(dest.getAbsolutePath() + ".temp");
            // The length of the first chunk's temp file is passed to openConnection and to
            // copyStream, which writes after those bytes.
            long existing = HlsFileDecoder.getFileLength(temp);
            conn = HlsFileDecoder.openConnection(url, fileSize, remoteLength, existing);
            in = conn.getInputStream();
            if (!task.cancelled && !task.pageLoadManager.changed) {
                copyStream(dbConn, courseCtx, item, in, existing, chunks);
            }
        } finally {
            TrafficStatistic.record(task.downloadTask.bookId, task.downloadTask.type, item.fileType, 0, task.progress.streamedBytes, task.downloadTask.tag);
            HlsFileDecoder.closeQuietly(in, null, conn);
        }
    }

    /**
     * Fetches a key with a POST to getAuthKey and stores it with saveAuthKey, unless the resource
     * file already exists or the task is cancelled or its page changed. future.get() blocks the
     * calling thread until Volley delivers the response and throws ExecutionException if the
     * request fails, in which case nothing is recorded or saved.
     */
    public void fetchAuthKey(CourseContext courseCtx, DownloadItem item) throws IOException, InterruptedException, ExecutionException, JSONException {
        File keyFile = CacheFiles.getResourceFile(item.bookId, item.path);
        if (keyFile.exists() || task.cancelled || task.pageLoadManager.changed) return;
        if (ApiClient.isOfflineMode(true)) {
            BookStateUtils.setAllPaused(courseCtx, true);
            return;
        }
        task.checkNetwork();
        RequestFuture<String> future = RequestFuture.newFuture();
        String url = ApiUrl.getBaseUrl() + "/data/getAuthKey";
        HashMap<String, String> params = RequestParamBuilder.build(task.downloadTask.bookId, task.downloadTask.userId, task.downloadTask.token);
        HeaderStringRequest req = new HeaderStringRequest(Request.Method.POST, url, future, future, params);
        BaseApplication.instance.addRequest(req);
        String json = future.get();
        // Traffic is counted as the response's character length.
        TrafficStatistic.record(task.downloadTask.bookId, task.downloadTask.type, item.fileType, 0, json.length(), task.downloadTask.tag);
        HlsDownloadHelper.saveAuthKey(courseCtx, json, params, task.info);
    }

    /**
     * Downloads one whole file into saveFile through its .temp sibling, resuming after the bytes
     * already in the temp file; in offline mode it only marks all books paused and returns.
     */
    public void downloadFromUrl(CourseContext courseCtx, URL url, long fileSize, long remoteLength, DownloadItem item, File saveFile) throws IOException {
        if (ApiClient.isOfflineMode(true)) {
            BookStateUtils.setAllPaused(courseCtx, true);
            return;
        }
        task.checkNetwork();
        task.progress.bytesRead = 0L;

        HttpURLConnection conn = null;
        InputStream in = null;
        RandomAccessFile raf = null;
        try {
            File tempFile = new File(saveFile.getAbsolutePath() + ".temp");
            long existing = HlsFileDecoder.getFileLength(tempFile);
            conn = HlsFileDecoder.openConnection(url, fileSize, remoteLength, existing);
            raf = HlsFileDecoder.openAt(tempFile, existing);
            // The content length counts only the bytes still to be sent, so adding existing gives
            // the full size: 400 bytes on disk and 600 sent make 1,000.
            int totalLength = conn.getContentLength();
            in = conn.getInputStream();
            if (!task.cancelled && !task.pageLoadManager.changed) {
                writeStreamToFile(courseCtx, item, in, raf, tempFile, saveFile, existing, totalLength + existing);
            }
        } finally {
            // Traffic is recorded in finally, with item.index, whether the copy finished, failed
            // or was skipped.
            TrafficStatistic.record(task.downloadTask.bookId, task.downloadTask.type, item.fileType, item.index, task.progress.bytesRead, task.downloadTask.tag);
            HlsFileDecoder.closeQuietly(in, raf, conn);
        }
    }
}
