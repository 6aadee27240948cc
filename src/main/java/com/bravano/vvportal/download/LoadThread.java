/*
 * Downloads and records one DownloadItem for a DownloadTask on its own thread, choosing the fetch
 * path by the task's goods type: books, single files, or course, video and audio items. Missing
 * files or PDF page byte ranges are written to the cache and handed to HlsDownloadHelper, then the
 * item is saved and removed from the shared PageLoadManager queue, and the manager is asked to
 * load more. Failures go to handleError, which may drop the failed head item or reset the
 * manager's position before loading continues. State is shared through the PageLoadManager and
 * DownloadManager singletons, and the step runs while holding the LockHolder lock.
 */
package com.bravano.vvportal.download;

import android.content.Intent;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.booksync.ApiClient;
import com.bravano.vvportal.cache.BroadcastUtil;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.database.dao3.ResourceDao;
import com.bravano.vvportal.download.progress.ProgressReporter;
import com.bravano.vvportal.hls.DownloadCallback;
import com.bravano.vvportal.hls.DownloadProgress;
import com.bravano.vvportal.hls.DownloadStatusChecker;
import com.bravano.vvportal.hls.HlsDownloadHelper;
import com.bravano.vvportal.exception.DownloadStopException;
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.loading.LoadingNotifier;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.reader.pdf.PdfParser;
import com.bravano.vvportal.network.download.book.bean.ByteRange;
import com.bravano.vvportal.network.download.book.bean.ChapterInfo;
import com.bravano.vvportal.network.download.book.bean.DownloadEntry;
import com.bravano.vvportal.network.download.book.bean.DownloadInfo;
import com.bravano.vvportal.network.download.book.bean.DownloadItem;
import com.bravano.vvportal.network.download.book.bean.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public class LoadThread extends Thread {
    public final DownloadTask downloadTask;
    public final DownloadInfo info;
    public final DownloadItem item;
    public final DownloadProgress progress;
    /**
     * Shared singleton whose position, changed, loadRequired and offline fields steer this thread;
     * together with cancelled, changed is checked before each stage so that work stops once either
     * is set.
     */
    public final PageLoadManager pageLoadManager = PageLoadManager.getInstance();
    private final DownloadCallback callback;
    /**
     * Built with a reference back to this thread, so the downloader can reach its public fields
     * and methods during a transfer.
     */
    private final FileDownloader fileDownloader = new FileDownloader(this);
    private PdfParser pdfParser;
    private String pdfPath;
    public boolean cancelled;
    public ChapterInfo chapter;
    /**
     * Compared with info.fullCount in saveItem, and written into stamp.page when a PDF page scan
     * finds nothing missing, which finishItem treats as the point where a type-12 item is done.
     */
    public final int defaultIndex;

    /**
     * Resume point for downloadPdfPages across successive runs on the same item; reset at the end
     * of run.
     */
    public final PageStamp stamp = new PageStamp();
    public File outputFile;

    LoadThread(DownloadTask task, DownloadInfo info, DownloadItem item, DownloadProgress progress, DownloadCallback callback, int defaultIndex) {
        this.downloadTask = task;
        this.info = info;
        this.item = item;
        this.progress = progress;
        this.callback = callback;
        this.defaultIndex = defaultIndex;
    }

    /**
     * Opens both database handles for the whole step and releases them in finally on every path,
     * including a stop or an error.
     */
    private void runTask() {
        DbConnection dbConnection = DatabaseManager.getInstance().openConnection();
        CourseContext courseContext = ClassroomDatabaseHolder.getInstance().openConnection();
        try {
            // the stop exception is thrown without being declared by the calls below
            if (false) {
                throw (DownloadStopException) null;
            }
            if (!processOne(dbConnection, courseContext)) return;
            // Reached only when the step completed without throwing, so the manager can schedule
            // the next item.
            pageLoadManager.requestLoad(dbConnection, courseContext);

        } catch (DownloadStopException e) {
            // A stop ends the step without saving or error recovery; only the loaded events are
            // posted and no new load is requested.
            pageLoadManager.postLoadedEvents(dbConnection, courseContext);

        } catch (Exception e) {
            ErrorLogger.log(e);
            // Any other failure, including the IllegalStateException thrown by failParsePdf or
            // checkNetwork, goes through recovery.
            handleError(dbConnection, courseContext, e);
        } finally {
            DatabaseManager.getInstance().close();
            ClassroomDatabaseHolder.getInstance().close();
        }
    }

    /**
     * Recovery depends on the task type: retryable types use handleRetry, course, video and audio
     * use handleFirst, and other types skip straight to requesting the next load.
     */
    private void handleError(DbConnection dbConnection, CourseContext courseContext, Exception e) {
        try {
            ArrayList<DownloadItem> pageList = pageLoadManager.getPageList();
            boolean reserveOnError = GoodsTypeUtil.isCourse(downloadTask.type) || GoodsTypeUtil.isVideo(downloadTask.type) || GoodsTypeUtil.isAudio(downloadTask.type);
            if (GoodsTypeUtil.isRetryable(downloadTask.type)) {
                handleRetry(courseContext, e, pageList);
            } else if (reserveOnError) {
                handleFirst(courseContext, pageList);
            }

            // Loading continues after recovery so one failed item does not halt the queue.
            pageLoadManager.requestLoad(dbConnection, courseContext);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            // Reached when recovery itself fails, including when handleRetry rethrows the original
            // exception; loaded events are posted instead of requesting another load.
            pageLoadManager.postLoadedEvents(dbConnection, courseContext);
        }
    }

    /**
     * Only IOException, SQLException and JSONException count as recoverable; anything else is
     * rethrown into handleError's catch.
     */
    private void handleRetry(CourseContext courseContext, Exception e, ArrayList<DownloadItem> pageList) throws Exception {
        if (!(e instanceof IOException) && !(e instanceof SQLException) && !(e instanceof JSONException)) {
            throw e;
        }
        ErrorLogger.log(e);
        // Position 0 means the main page list is being consumed; 1 and 2 refer to the buffered and
        // removed lists.
        if (pageLoadManager.position == 0) {
            if (pageList.isEmpty()) return;

            DownloadItem item2 = pageList.get(0);
            // A failure on any of these head file types is not skipped; it is rethrown so
            // handleError only posts loaded events.
            if (item2.fileType == 1 || item2.fileType == -1 || item2.fileType == 11
                    || item2.fileType == 15 || item2.fileType == 12 || item2.fileType == 16 || item2.fileType == 17) {
                throw e;
            }
            // Other head items are dropped so the next load moves past them; a type-8 item also
            // gets status 5 recorded for its book and index.
            pageLoadManager.removeItem(item2);
            if (item2.fileType == 8) {
                BookStateUtils.updateStatus(courseContext, 5, item2.bookId, item2.index);
            }
        } else {
            // At position 2 or 1 the manager goes back to position 0 and that position's list is
            // discarded; any other position is left unchanged.
            if (pageLoadManager.position == 2) {
                pageLoadManager.position = 0;
                if (pageLoadManager.getRemovedList() != null) {
                    pageLoadManager.clearCache();
                }
            } else if (pageLoadManager.position == 1) {
                pageLoadManager.position = 0;
                if (pageLoadManager.getBufferedList() != null) {
                    pageLoadManager.clearQueue();
                }
            }
        }
    }

    /**
     * Drops the head item whatever the exception was, then reports the failure by the item's
     * file-type class.
     */
    private void handleFirst(CourseContext context, ArrayList<DownloadItem> pageList) {
        if (pageList.isEmpty()) return;

        DownloadItem item = pageList.get(0);
        pageLoadManager.removeItem(item);
        if (GoodsTypeUtil.isStatefulFile(item.fileType)) {
            BookStateUtils.onItemFailed(context, item.bookId, item.index);
        } else if (GoodsTypeUtil.isLoadingFile(item.fileType)) {
            LoadingNotifier.notifyError(downloadTask.bookId);
        }
    }

    private boolean processOne(DbConnection dbConnection, CourseContext courseContext) throws IOException, JSONException, InterruptedException, ExecutionException {
        // Nothing is fetched or saved once the thread is cancelled or the manager reports a
        // change.
        if (!cancelled && !pageLoadManager.changed) {
            if (GoodsTypeUtil.isBook(downloadTask.type)) {
                dispatchItem(dbConnection, courseContext);
            } else if (GoodsTypeUtil.isSingleFile(downloadTask.type)) {
                downloadItem(courseContext);
            } else if (GoodsTypeUtil.isCourse(downloadTask.type) ||
                    GoodsTypeUtil.isVideo(downloadTask.type) ||
                    GoodsTypeUtil.isAudio(downloadTask.type)) {
                String url = HlsFileDecoder.buildUrl(item.path, item.fileType);
                fetchAndDispatch(courseContext, new URL(url), item);
            }
            // Checked again because cancel or a manager change can happen during the download
            // above.
            if (!cancelled && !pageLoadManager.changed) {
                saveItem(courseContext, item);
            }
        }

        return true;
    }

    private void saveItem(CourseContext context, DownloadItem item) {
        // Saving and queue removal run under the DownloadManager monitor, the same one cancel and
        // parsePdfChunk use.
        synchronized (DownloadManager.getInstance()) {
            if (GoodsTypeUtil.isBook(downloadTask.type)) {
                // Types 13 and 14 are never saved here, and type 12 only when defaultIndex equals
                // info.fullCount; for example fullCount 10 with defaultIndex 10 saves, while
                // defaultIndex 3 does not.
                if (item.fileType != 13 && item.fileType != 14
                        && (defaultIndex == info.fullCount || item.fileType != 12)) {
                    if (item.fileType == 8) {
                        BookStateUtils.updateStatus(context, 3, item.bookId, item.index);
                    }
                    ResourceDao.getInstance().save(context, item);
                }
            } else if (GoodsTypeUtil.isSingleFile(downloadTask.type)) {
                ResourceDao.getInstance().save(context, item);
            } else if (GoodsTypeUtil.isCourse(downloadTask.type) ||
                    GoodsTypeUtil.isVideo(downloadTask.type) ||
                    GoodsTypeUtil.isAudio(downloadTask.type)) {
                ResourceDao.getInstance().save(context, item);
                if (GoodsTypeUtil.isStatefulFile(item.fileType)) {
                    BookStateUtils.onItemSaved(context, item.bookId, item.index);
                }
            }
            // Runs for every task type, even when nothing was saved above.
            finishItem(context, item);
        }
    }

    private void finishItem(CourseContext context, DownloadItem item) {
        // At position 0 the item came from the main list, so finishing means removing it there.
        if (pageLoadManager.position == 0) {
            if (GoodsTypeUtil.isBook(downloadTask.type)) {
                if (item.fileType != 12) {
                    pageLoadManager.removeItem(item);

                    if (item.fileType == 15) {
                        BaseApplication baseApplication = BaseApplication.instance;
                        if (baseApplication.bookOpened
                                && baseApplication.openedBookId == downloadTask.bookId) {
                            BroadcastUtil.sendBroadcast(new Intent("com.bravano.vvportal.viewer.download.big.zip.over"));
                        }
                        return;
                    }

                    if (item.fileType == 13) {
                        if (downloadTask.status != 3) {
                            BookStateUtils.updateBookState(context, downloadTask, false);
                        }
                        return;
                    }

                    // Only the first page of a type-4 or type-5 item is reported finished, passed
                    // as 1.
                    if (item.index == 1 && (item.fileType == 4
                            || item.fileType == 5)) {
                        DownloadManager.getInstance().notifyFinished(item, 1, downloadTask.type);
                    }
                    return;
                }

                // A type-12 item stays queued until stamp.page equals defaultIndex, so the next
                // load resumes the page scan where downloadPdfPages left off.
                if (stamp.page != defaultIndex) {
                    return;
                }
            } else if (!GoodsTypeUtil.isSingleFile(downloadTask.type) &&
                    !GoodsTypeUtil.isCourse(downloadTask.type) &&
                    !GoodsTypeUtil.isVideo(downloadTask.type) &&
                    !GoodsTypeUtil.isAudio(downloadTask.type)) {
                GoodsTypeUtil.isOther(downloadTask.type);
                return;
            }
            pageLoadManager.removeItem(item);
            return;
        }

        // Outside position 0, a retryable item is removed from that position's list and reported
        // with the position; for any position other than 1 or 2 only the report is made.
        if (GoodsTypeUtil.isRetryable(downloadTask.type)) {
            ArrayList<DownloadItem> list = null;
            if (pageLoadManager.position == 2) {
                list = pageLoadManager.getRemovedList();
                list.remove(item);
            } else if (pageLoadManager.position == 1) {
                list = pageLoadManager.getBufferedList();
                list.remove(item);
            }
            DownloadManager.getInstance().notifyFinished(item, pageLoadManager.position, downloadTask.type);
            return;
        }
        if (!GoodsTypeUtil.isCourse(downloadTask.type) &&
                !GoodsTypeUtil.isVideo(downloadTask.type) &&
                !GoodsTypeUtil.isAudio(downloadTask.type)) {
            GoodsTypeUtil.isOther(downloadTask.type);
            return;
        }
        // Course, video and audio items are removed from both the removed list and the main list.
        pageLoadManager.getRemovedList().remove(item);
        pageLoadManager.removeItem(item);
    }

    private void downloadItem(CourseContext courseContext) throws IOException, JSONException {
        String url = HlsFileDecoder.buildUrl(item.path, item.fileType);
        fetchAndDispatch(courseContext, new URL(url), item);
    }

    private void fetchAndDispatch(CourseContext context, URL url, DownloadItem item) throws IOException, JSONException {

        // Default cache target, replaced below for the types that store their files elsewhere.
        File file = CacheFiles.getResourceFile(item.bookId, item.path);

        if (GoodsTypeUtil.isBook(downloadTask.type)) {
            file = ensureFileByDownloadType(context, url, item, file);
        } else if (GoodsTypeUtil.isSingleFile(downloadTask.type)) {
            ensureFile(context, url, item, file);
        } else if (GoodsTypeUtil.isCourse(downloadTask.type) ||
                GoodsTypeUtil.isVideo(downloadTask.type) ||
                GoodsTypeUtil.isAudio(downloadTask.type)) {
            file = ensureFileByType(context, url, item, file);
        }

        // Handing the file on is skipped when the thread was cancelled or the manager changed
        // during the download.
        if (!cancelled && !pageLoadManager.changed) {
            HlsDownloadHelper.dispatchDownload(downloadTask, info, context, item, file,
                    pageLoadManager.loadRequired, defaultIndex, callback, progress);
        }
    }

    private File ensureFile(CourseContext context, URL url, DownloadItem item, File file) throws IOException {
        // A null target is returned untouched and an existing file is reused, so a cached file is
        // not fetched again.
        if (file == null || file.exists()) return file;

        // Every whole-file download here passes -1 for both offsets rather than a byte range.
        fileDownloader.downloadFromUrl(context, url, -1L, -1L, item, file);
        return file;
    }

    private File ensureFileByType(CourseContext context, URL url, DownloadItem item, File file) throws IOException {

        // Types 20 and 25 use the cache path that keeps the file extension.
        if (item.fileType == 20 || item.fileType == 25) {
            file = CacheFiles.getFileWithExtension(item.bookId, item.path);
        }

        if (file == null || file.exists()) return file;

        fileDownloader.downloadFromUrl(context, url, -1L, -1L, item, file);

        return file;
    }

    /**
     * Type 1 and type 23 return early, while -1 and 15 switch to a zip path; all other types keep
     * the resource file passed in.
     */
    private File ensureFileByDownloadType(CourseContext context, URL url, DownloadItem item, File file) throws IOException {
        if (item.fileType == 1) {
            file = CacheFiles.getZipFile(item.bookId, item.path);
            if (file == null || file.exists()) return file;

            fileDownloader.downloadFromUrl(context, url, -1L, -1L, item, file);
            return file;
        }

        if (item.fileType == 23) {
            file = CacheFiles.getFileWithExtension(item.bookId, item.path);
            if (file == null || file.exists()) return file;

            fileDownloader.downloadFromUrl(context, url, -1L, -1L, item, file);
            return file;
        } else if (item.fileType == -1) {
            // Type -1 files sit under info.resourcePath, matching the URL built for them in
            // dispatchItem.
            file = CacheFiles.getZipFile(item.bookId, info.resourcePath + "/" + item.path);
        } else if (item.fileType == 15) {
            file = CacheFiles.getZipFile(item.bookId, item.path);
        }

        if (!file.exists()) {
            fileDownloader.downloadFromUrl(context, url, -1L, -1L, item, file);
        }

        return file;
    }

    /**
     * Routes a book item by file type: 11 fetches an auth key, -1 is fetched from the resource
     * path and reported, 12 scans PDF pages, 13 parses one page, 14 downloads and parses one page,
     * and the rest are fetched whole.
     */
    private void dispatchItem(DbConnection dbConnection, CourseContext courseContext) throws IOException, JSONException, InterruptedException, ExecutionException {
        if (item.fileType == 11) {
            fileDownloader.fetchAuthKey(courseContext, item);
        } else if (item.fileType == -1) {
            URL url = new URL(HlsFileDecoder.buildUrl(info.resourcePath + File.separator + item.path, item.fileType));
            fetchAndDispatch(courseContext, url, item);
            ProgressReporter.report(downloadTask, info, progress, courseContext, item.fileType);
        } else {
            URL url = new URL(HlsFileDecoder.buildUrl(item.path, item.fileType));
            if (item.fileType == 12) {
                // The total size comes from the key entry before the page scan, so progress covers
                // the whole document.
                progress.totalSize = callback.getKeyEntry().totalSize;
                downloadPdfPages(dbConnection, courseContext, url, item);
            } else {
                if (item.fileType == 13) {
                    BaseApplication baseApplication = BaseApplication.instance;
                    // A type-13 page is parsed only while this book is open in the reader or the
                    // manager is offline; otherwise the method returns having done nothing.
                    if ((baseApplication.bookOpened && baseApplication.openedBookId == downloadTask.bookId) || pageLoadManager.offline) {
                        if (!parsePdfChunk(dbConnection, courseContext, downloadTask.userId, item.bookId, item.path, item.index)) {
                            // failParsePdf throws, so the save below happens only after a
                            // successful parse.
                            failParsePdf();
                        }
                        ResourceDao.getInstance().save(courseContext, item);
                        // For pages 1 to 3 the task is then passed to
                        // DownloadStatusChecker.stopDownload.
                        if (item.index <= 3) {
                            DownloadStatusChecker.stopDownload(downloadTask);
                        }
                    }
                    return;
                }
                if (item.fileType == 14) {
                    downloadPdfSingle(dbConnection, courseContext, url, item);
                    if (!cancelled && !pageLoadManager.changed) {
                        if (!parsePdfChunk(dbConnection, courseContext,
                                downloadTask.userId, item.bookId, item.path, item.index)) {
                            failParsePdf();
                        }
                    }
                    return;
                }
                fetchAndDispatch(courseContext, url, item);
            }
        }
    }

    // true when the callback holds no page data at all
    private boolean isPdfInfoMissing() {
        DownloadEntry mainEntry = callback.getKeyEntry();
        DownloadEntry backupEntry = callback.getPlaylistEntry();
        ArrayList<ChapterInfo> chapters = callback.getChapters();
        return mainEntry == null && backupEntry == null && chapters == null;
    }

    private void downloadPdfSingle(DbConnection dbConnection, CourseContext courseContext, URL url, DownloadItem item) throws IOException {
        if (isPdfInfoMissing()) {
            throw new IOException("download pdf map arguments are null checkWifi the maps or list");
        }
        // Item indexes count from 1, so the chapter sits at index minus one.
        ChapterInfo catalogItem = callback.getChapters().get(item.index - 1);
        File outputFile = CacheFiles.getPageChunkFile(item.bookId, catalogItem.page, item.path);
        File htmlOutputFile = new File(catalogItem.filePath);
        // Either the page chunk or the raw page file is enough to skip the download.
        if (outputFile.exists() || htmlOutputFile.exists()) {
            return;
        }
        downloadPdfRange(dbConnection, courseContext, url, item, item.index - 1, item.index - 1);
    }

    /**
     * Finds the first run of pages that have neither a chunk nor a raw file and downloads it as
     * one range, recording progress in stamp.
     */
    private void downloadPdfPages(DbConnection dbConnection, CourseContext courseContext,
                                  URL url, DownloadItem item) throws IOException {
        if (isPdfInfoMissing()) {
            throw new IOException("download pdf map arguments are null checkWifi the maps or list");
        }

        int count = callback.getChapters().size();
        // The decrement turns the page number saved in stamp.page back into a list position, the
        // same page-minus-one mapping parsePdfChunk uses.
        int start = stamp.page == 0 ? 0 : --stamp.page;

        stamp.page = start;
        int end = -1;
        int i = stamp.page;
        for (; i < count; i++) {
            if (cancelled || pageLoadManager.changed) {
                return;
            }
            ChapterInfo catalogItem = callback.getChapters().get(i);
            File outputFile = CacheFiles.getPageChunkFile(item.bookId, catalogItem.page, item.path);
            if (!outputFile.exists()) {
                File htmlOutputFile = new File(catalogItem.filePath);
                if (!htmlOutputFile.exists()) {
                    // The first page with no file at all starts the range; its page number is
                    // saved in stamp so a later run resumes there.
                    if (end == -1) {
                        end = i;
                        stamp.page = catalogItem.page;
                    }
                    continue;
                }

                // Pages 1 to 3 whose raw file already exists are parsed during the scan.
                if (catalogItem.page <= 3) {
                    parsePdfChunk(dbConnection, courseContext, downloadTask.userId, item.bookId, item.path, catalogItem.page);
                }

                // After a range has started, the first page with a raw file but no chunk ends it.
                // For example, if positions 4 and 5 have no files and position 6 has only a raw
                // file, the range runs from 4 and the scan stops with i at 6.
                if (end != -1) break;
            }
        }

        // Nothing was missing, so stamp.page takes defaultIndex, the value finishItem waits for.
        if (end == -1) {
            stamp.page = defaultIndex;
        } else {
            progress.startOffset = callback.getChapters().get(end).startOffset;
            // i is either the position where the scan stopped or count when it ran to the end.
            downloadPdfRange(dbConnection, courseContext, url, item, end, i);
        }
    }

    private void downloadPdfRange(DbConnection dbConnection, CourseContext courseContext, URL url, DownloadItem item, int start, int end) throws IOException {
        ArrayList<ChapterInfo> subCatalog = PageHelper.subList(callback.getChapters(), start, end);
        if (subCatalog.isEmpty()) {
            return;
        }

        ChapterInfo firstItem = subCatalog.get(0);
        // The ranges map is keyed by page number rather than list position.
        ByteRange startRange = callback.getKeyEntry().ranges.get(firstItem.page);
        ChapterInfo lastItem = subCatalog.get(subCatalog.size() - 1);
        ByteRange endRange = callback.getKeyEntry().ranges.get(lastItem.page);

        if (startRange == null || endRange == null) {
            throw new IOException("download pdf map arguments are null checkWifi the maps");
        }

        // The whole span is fetched in one request, from the first page's start offset to the last
        // page's end offset.
        fileDownloader.downloadChunks(dbConnection, courseContext, url, startRange.start, endRange.end, item, subCatalog);
    }

    /**
     * Throws while holding the DownloadManager monitor; the monitor is released as the exception
     * leaves the block and the exception reaches runTask's generic catch.
     */
    public void failParsePdf() {
        synchronized (DownloadManager.getInstance()) {
            throw new IllegalStateException("fail parse pdf");
        }
    }

    /**
     * Returns false when cancelled, when the manager changed, or when either chapter entry is
     * null, and returns true at once if the page file already exists.
     */
    boolean parsePdfChunk(DbConnection dbConnection,
                          CourseContext courseContext,
                          String userId, int bookId, String path, int pageIndex) throws IOException {
        synchronized (DownloadManager.getInstance()) {
            if (cancelled || pageLoadManager.changed) return false;

            File pageFile = CacheFiles.getPageFile(bookId, pageIndex);
            if (pageFile.exists()) return true;

            ChapterInfo catalogItem = callback.getChapters().get(pageIndex - 1);
            ChapterInfo authItem = callback.getSourceChapters().get(pageIndex - 1);
            if (catalogItem == null || authItem == null) return false;

            File rawFile = new File(catalogItem.filePath);
            File authFile = new File(authItem.filePath);
            File chunkFile = CacheFiles.getPageChunkFile(bookId, pageIndex, path);

            // The parser and the PDF path are created on first use and reused for later pages on
            // this thread.
            if (pdfParser == null) {
                pdfParser = new PdfParser();
            }
            if (pdfPath == null) {
                pdfPath = CacheFiles.getResourceFile(info.bookId, info.fileName).getAbsolutePath();
            }
            return pdfParser.parsePage(dbConnection, courseContext, userId, bookId, pageIndex,
                    authFile, (int) authItem.startOffset, (int) authItem.endOffset, rawFile,
                    chunkFile, pageFile, pdfPath, pageLoadManager.loadRequired, info.fileName);
        }
    }

    public void checkNetwork() {
        // Throws IllegalStateException when no network is available, which runTask sends to
        // handleError.
        synchronized (DownloadManager.getInstance()) {
            if (!ApiClient.isNetworkAvailable()) {
                throw new IllegalStateException("network e");
            }
        }
    }

    public boolean isCancelled() {
        // Uses the same monitor as cancel, saveItem and parsePdfChunk, so the flag is read
        // consistently with work done under that lock.
        synchronized (DownloadManager.getInstance()) {
            return cancelled;
        }
    }

    public void cancel() {
        synchronized (DownloadManager.getInstance()) {
            cancelled = true;
        }
    }

    /**
     * Also true before the thread has started, since isAlive is false until then.
     */
    public boolean isFinished() {
        return !isAlive();
    }

    @Override
    public void run() {
        // Any cancel made before run begins is cleared here.
        cancelled = false;
        // runTask executes only while this thread holds the LockHolder lock, so it does not
        // overlap other code that synchronizes on that lock.
        synchronized (LockHolder.getInstance().getLock()) {
            runTask();
        }

        // Cleared after the lock is released: the parser is dropped and the page stamp is reset.
        pdfParser = null;
        stamp.reset();
    }
}
