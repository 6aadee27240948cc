package com.bravano.vvportal.download;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.api.ApiUrl;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.download.BookStateUtils;
import com.bravano.vvportal.download.progress.ProgressReporter;
import com.bravano.vvportal.hls.HlsDownloadHelper;
import com.bravano.vvportal.hls.DownloadStatusChecker;
import com.bravano.vvportal.download.HlsFileDecoder;
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.network.RequestParamBuilder;
import com.bravano.vvportal.booksync.ApiClient;
import com.bravano.vvportal.booksync.HeaderStringRequest;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.content.book.data.bean.ChapterInfo;
import com.bravano.vvportal.content.book.data.bean.DownloadItem;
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
    private long bytesSinceSave = 0;
    private long saveThreshold;
    private final DownloadTask task;

    FileDownloader(DownloadTask task) {
        this.task = task;
    }

    private RandomAccessFile openChunkFile(ArrayList<ChapterInfo> chunks, int i, long existingLength) throws IOException {
        task.currentChunk = chunks.get(i);
        if (task.config.downloadMode == 0) {
            task.stamp.endIndex++;
        }
        resetCounters();
        task.stamp.endTime = task.currentChunk.end - task.currentChunk.start + 1;
        task.stamp.startTime = task.stamp.endTime - existingLength;
        task.tempFile = new File(task.currentChunk.path + ".temp");
        return HlsFileDecoder.openAt(task.tempFile, existingLength);
    }

    private void resetCounters() {
        task.stamp.reset();
    }

    private void copyStream(DbConnection dbConn, CourseContext courseCtx, DownloadItem item, InputStream in, long existingLength, ArrayList<ChapterInfo> chunks) throws IOException {
        byte[] buf = new byte[8192];
        int chunkCount = chunks.size();
        boolean isResourceType = item.type == 12;

        RandomAccessFile out = null;
        try {
            saveThreshold = task.progress.totalChunkBytes / 36;
            bytesSinceSave = 0L;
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

                task.stamp.startIndex += n;
                if (task.stamp.startTime > task.stamp.startIndex) {
                    out.write(buf, 0, n);
                    if (task.currentChunk.type <= 3) {
                        ProgressReporter.advance(task.courseContext, task.progress, task.progress.stepBase + task.progress.resumeOffset);
                    }
                } else if (task.stamp.startTime == task.stamp.startIndex) {
                    out.write(buf, 0, n);
                    finishChunk(dbConn, courseCtx, out, task.currentChunk, task.tempFile, item);
                    resetCounters();
                    if (++i < chunkCount) out = openChunkFile(chunks, i, 0L);
                    else return;
                } else {
                    // The read crosses the end of the current chunk: finish it and spill the rest into the following chunks
                    long start = out.getFilePointer();
                    long remain = task.stamp.endTime - start;
                    out.write(buf, 0, (int) remain);
                    finishChunk(dbConn, courseCtx, out, task.currentChunk, task.tempFile, item);
                    resetCounters();
                    n -= (int) remain;

                    while (n != 0) {
                        i++;
                        if (i < chunkCount) {
                            out = openChunkFile(chunks, i, 0L);
                            if (task.stamp.startTime > n) {
                                out.write(buf, (int) remain, n);
                                task.stamp.startIndex += n;
                                continue readLoop;
                            } else {
                                long thisChunk = task.stamp.startTime;
                                out.write(buf, (int) remain, (int) thisChunk);
                                remain += thisChunk;
                                n -= (int) thisChunk;
                                finishChunk(dbConn, courseCtx, out, task.currentChunk, task.tempFile, item);
                                resetCounters();
                                if (n == 0) {
                                    i++;
                                    if (i < chunkCount) out = openChunkFile(chunks, i, 0L);
                                    else return;
                                }
                            }
                        } else {
                            return;
                        }
                    }
                }

                if (isResourceType && bytesSinceSave >= saveThreshold) {
                    ProgressReporter.report(courseCtx, task.item, task.progress);
                    bytesSinceSave = 0L;
                }
                if (task.cancelled || task.config.stopped) break;
            }
        } finally {
            if (out != null) out.close();
            resetPositions();
        }
    }

    private void finishChunk(DbConnection dbConn, CourseContext courseCtx, RandomAccessFile out, ChapterInfo chunk, File tempFile, DownloadItem item) throws IOException {
        out.close();
        if (!tempFile.renameTo(new File(chunk.path))) {
            throw new IOException("fail rename pdf file after download " + chunk.type);
        }
        if (chunk.type <= 3 || BaseApplication.instance.bookOpened && BaseApplication.instance.openedBookId == task.item.bookId || task.config.processAllChunks) {
            ProgressReporter.advance(task.courseContext, task.progress, chunk.end + 1);
            if (!task.onChunkDone(dbConn, courseCtx, task.item.userId, item.id, item.key, chunk.type)) {
                task.abort();
                return;
            }
            DownloadStatusChecker.stopDownload(task.item);
        }
    }

    private void writeStreamToFile(CourseContext courseCtx, DownloadItem item, InputStream in, RandomAccessFile out, File tempFile, File saveFile, long existingLength, long totalLength) throws IOException {
        resetProgress();
        boolean isTracked = ProgressReporter.isTracked(task.progress, item.type);
        switch (item.type) {
            case 15:
                typeFifteenBytes = existingLength;
                break;
            case 1:
                task.progress.totalSize = totalLength;
                typeOneBytes = existingLength;
                break;
            case 17:
            case 24:
                streamBytes = existingLength;
                task.progress.totalLength = totalLength;
                task.progress.fileOffset = existingLength;
                stepThresholdC = (long) (totalLength / 99f);
                break;
            default:
                if (isTracked) {
                    if (GoodsTypeUtil.isSpecialType(item.type)) {
                        task.progress.doneBytes += existingLength;
                        stepThresholdB = (long) (task.progress.totalBytes / 100f);
                        stepBytesE = existingLength;
                        BookStateUtils.markDownloading(courseCtx, item.id, item.group);
                    } else {
                        stepThresholdA = (long) (task.progress.totalBytes / 50f);
                        if (item.type == 8) {
                            stepBytesB = existingLength;
                            BookStateUtils.updateStatus(courseCtx, 1, item.id, item.count);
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
            if (task.cancelled || task.config.stopped) return;

            switch (item.type) {
                case 15: {
                    typeFifteenBytes += n;
                    float fraction = (float) typeFifteenBytes / (float) totalLength;
                    if (fraction - typeFifteenProgress > 0.01f) {
                        ProgressReporter.report(task.courseContext, fraction);
                        typeFifteenProgress = fraction;
                    }
                    break;
                }
                case 1: {
                    typeOneBytes += n;
                    float fraction = (float) typeOneBytes / (float) totalLength;
                    if (fraction - typeOneProgress > 0.01f) {
                        ProgressReporter.report(task.courseContext, task.progress, typeOneBytes);
                        typeOneProgress = fraction;
                    }
                    break;
                }
                case 101:
                case 102:
                case 103: {
                    streamBytes += n;
                    float fraction = (float) streamBytes / (float) totalLength;
                    if (fraction - streamProgress > 0.01f) {
                        ProgressReporter.advance(task.courseContext, fraction);
                        streamProgress = fraction;
                    }
                    task.progress.fileOffset += n;
                    stepBytesC += n;
                    if (stepBytesC >= stepThresholdC) {
                        ProgressReporter.report(task.item, task.courseContext, task.progress, courseCtx, item.type);
                        stepBytesC = 0L;
                    }
                    break;
                }
                default:
                    if (isTracked) {
                        task.progress.doneBytes += n;
                        if (GoodsTypeUtil.isSpecialType(item.type)) {
                            stepBytesD += n;
                            if (stepBytesD >= stepThresholdB) {
                                ProgressReporter.report(task.item, task.courseContext, task.progress, courseCtx, item.type);
                                stepBytesD = 0L;
                            }
                            stepBytesE += n;
                            float fraction = (float) stepBytesE / (float) totalLength;
                            if (fraction - stepProgressE > 0.01f) {
                                BookStateUtils.updateDownloadingProgress(courseCtx, item.id, item.group, (int) (fraction * 100));
                                stepProgressE = fraction;
                            }
                        } else {
                            stepBytesA += n;
                            if (stepBytesA >= stepThresholdA) {
                                ProgressReporter.report(task.item, task.courseContext, task.progress, courseCtx, item.type);
                                stepBytesA = 0L;
                            }
                            if (item.type == 8) {
                                stepBytesB += n;
                                float progressFraction = (float) stepBytesB / (float) item.size;
                                if (progressFraction - stepProgressB > 0.01f) {
                                    BookStateUtils.updateItemProgress(item, progressFraction * 100f);
                                    stepProgressB = progressFraction;
                                }
                            }
                        }
                    }
                    break;
            }
        }

        if (!tempFile.renameTo(saveFile)) {
            throw new IOException("fail rename file  saveFile=" + saveFile.getAbsolutePath());
        }

        switch (item.type) {
            case 15:
                ProgressReporter.report(task.courseContext, 1.0f);
                break;
            case 1:
                ProgressReporter.report(task.courseContext, task.progress, totalLength);
                break;
            case 101:
            case 102:
            case 103:
                ProgressReporter.advance(task.courseContext, 1.0f);
                ProgressReporter.report(task.item, task.courseContext, task.progress, courseCtx, item.type);
                break;
            default:
                if (isTracked) {
                    if (GoodsTypeUtil.isSpecialType(item.type)) {
                        ProgressReporter.report(task.item, task.courseContext, task.progress, courseCtx, item.type);
                        BookStateUtils.updateDownloadingProgress(courseCtx, item.id, item.group, 100);
                    } else {
                        ProgressReporter.report(task.item, task.courseContext, task.progress, courseCtx, item.type);
                        if (item.type == 8) {
                            BookStateUtils.updateItemProgress(item, 100f);
                        }
                    }
                }
                break;
        }
    }

    private long typeFifteenBytes = 0L;
    private float typeFifteenProgress = 0f;

    private long typeOneBytes = 0L;
    private float typeOneProgress = 0f;

    private long streamBytes = 0L;
    private float streamProgress = 0f;

    private long stepBytesA = 0L;
    private long stepThresholdA = 0L;

    private long stepBytesB = 0L;
    private float stepProgressB = 0f;

    private long stepBytesC = 0L;
    private long stepThresholdC = 0L;

    private long stepBytesD = 0L;
    private long stepThresholdB = 0L;

    private long stepBytesE = 0L;
    private float stepProgressE = 0f;

    private void resetProgress() {
        typeFifteenBytes = 0L;
        typeFifteenProgress = 0f;

        typeOneBytes = 0L;
        typeOneProgress = 0f;

        streamBytes = 0L;
        streamProgress = 0f;

        stepBytesA = 0L;
        stepThresholdA = 0L;

        stepBytesB = 0L;
        stepProgressB = 0f;

        stepBytesC = 0L;
        stepThresholdC = 0L;

        stepBytesD = 0L;
        stepThresholdB = 0L;

        stepBytesE = 0L;
        stepProgressE = 0f;
    }

    private void resetPositions() {
        bytesSinceSave = 0L;
        saveThreshold = 0L;
    }

    public void downloadChunks(DbConnection dbConn, CourseContext courseCtx, URL url, long fileSize, long remoteLength, DownloadItem item, ArrayList<ChapterInfo> chunks) throws IOException {
        if (ApiClient.isOfflineMode(true)) {
            BookStateUtils.markOffline(courseCtx, true);
            return;
        }
        task.prepare();
        task.progress.streamedBytes = 0L;

        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            File dest = new File(chunks.get(0).path);
            File temp = new File(dest.getAbsolutePath() + ".temp");
            long existing = HlsFileDecoder.getFileLength(temp);
            conn = HlsFileDecoder.openConnection(url, fileSize, remoteLength, existing);
            in = conn.getInputStream();
            if (!task.cancelled && !task.config.stopped) {
                copyStream(dbConn, courseCtx, item, in, existing, chunks);
            }
        } finally {
            TrafficStatistic.record(task.item.bookId, task.item.bookType, item.type, 0, task.progress.streamedBytes, task.item.tag);
            HlsFileDecoder.closeQuietly(in, null, conn);
        }
    }

    public void fetchAuthKey(CourseContext courseCtx, DownloadItem item) throws IOException, InterruptedException, ExecutionException, JSONException {
        File keyFile = CacheFiles.getResourceFile(item.id, item.key);
        if (keyFile.exists() || task.cancelled || task.config.stopped) return;
        if (ApiClient.isOfflineMode(true)) {
            BookStateUtils.markOffline(courseCtx, true);
            return;
        }
        task.prepare();
        RequestFuture<String> future = RequestFuture.newFuture();
        String url = ApiUrl.getBaseUrl() + "/data/getAuthKey";
        HashMap<String, String> params = RequestParamBuilder.build(task.item.bookId, task.item.userId, task.item.token);
        HeaderStringRequest req = new HeaderStringRequest(Request.Method.POST, url, future, future, params);
        BaseApplication.instance.addRequest(req);
        String json = future.get();
        TrafficStatistic.record(task.item.bookId, task.item.bookType, item.type, 0, json.length(), task.item.tag);
        HlsDownloadHelper.saveAuthKey(courseCtx, json, params, task.courseContext);
    }

    public void downloadFromUrl(CourseContext courseCtx, URL url, long fileSize, long remoteLength, DownloadItem item, File saveFile) throws IOException {
        if (ApiClient.isOfflineMode(true)) {
            BookStateUtils.markOffline(courseCtx, true);
            return;
        }
        task.prepare();
        task.progress.bytesRead = 0L;

        HttpURLConnection conn = null;
        InputStream in = null;
        RandomAccessFile raf = null;
        try {
            File tempFile = new File(saveFile.getAbsolutePath() + ".temp");
            long existing = HlsFileDecoder.getFileLength(tempFile);
            conn = HlsFileDecoder.openConnection(url, fileSize, remoteLength, existing);
            raf = HlsFileDecoder.openAt(tempFile, existing);
            int totalLength = conn.getContentLength();
            in = conn.getInputStream();
            if (!task.cancelled && !task.config.stopped) {
                writeStreamToFile(courseCtx, item, in, raf, tempFile, saveFile, existing, (long) totalLength + existing);
            }
        } finally {
            TrafficStatistic.record(task.item.bookId, task.item.bookType, item.type, item.count, task.progress.bytesRead, task.item.tag);
            HlsFileDecoder.closeQuietly(in, raf, conn);
        }
    }
}
