/*
 * Finishes big-file downloads by checking whether each item's output in the session page list is
 * on disk. Finished items are marked complete: saved through ResourceDao and removed from
 * PageLoadManager. checkAndFinalize gates the final step on the key mapping, auth mapping and data
 * files. It decodes any missing key or playlist entry through HlsDownloadHelper.handleDecodedFile,
 * rebuilds both entries with HlsFileDecoder.build and sets the chapter position on the progress.
 * fillDownloadInfo seeds the progress byte counts from ResourceDao according to the goods type.
 */
package com.bravano.vvportal.hls;

import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.dao3.ResourceDao;
import com.bravano.vvportal.download.HlsFileDecoder;
import com.bravano.vvportal.download.PageLoadManager;
import com.bravano.vvportal.download.session.SessionManager;
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.network.download.book.bean.ChapterInfo;
import com.bravano.vvportal.network.download.book.bean.DownloadEntry;
import com.bravano.vvportal.network.download.book.bean.DownloadInfo;
import com.bravano.vvportal.network.download.book.bean.DownloadItem;
import com.bravano.vvportal.network.download.book.bean.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class HlsTaskUpdater {
    private static void finishIfReady(CourseContext context, DownloadInfo downloadInfo, DownloadItem item) {
        // Checks the book-wide resourcePath file, not a path derived from the item.
        if (item.fileType == 11) {
            File output = CacheFiles.getResourceFile(downloadInfo.bookId, downloadInfo.resourcePath);

            if (output.exists()) {
                markComplete(context, item);
            }
        }
    }

    public static void downloadHlsItem(DownloadTask task, DownloadInfo downloadInfo, CourseContext context, boolean isUpdate, int pageCount, DownloadCallback callback, DownloadProgress progress) throws IOException, JSONException {
        // Only big-file tasks are processed; other task types return without touching anything.
        if (GoodsTypeUtil.isBigFileType(task.type)) {
            dispatchAll(downloadInfo, context, SessionManager.getInstance().getPageList(), isUpdate, pageCount, callback, progress);
        }
    }

    private static void dispatchAll(DownloadInfo downloadInfo, CourseContext context, ArrayList<DownloadItem> items, boolean isUpdate, int pageCount, DownloadCallback callback, DownloadProgress progress) throws IOException, JSONException {
        if (items.isEmpty()) {
            return;
        }

        // Only file types -1, 11 and 15 are acted on, each by its own finisher. An item whose
        // output is not ready yet is left unmarked.
        ArrayList<DownloadItem> filtered = new ArrayList<>();
        for (DownloadItem item : items) {
            if (item.fileType == -1 || item.fileType == 11 ||
                    item.fileType == 15) {
                filtered.add(item);
            }
        }

        for (DownloadItem item : filtered) {
            if (item.fileType == -1) {
                finishPendingDownload(context, downloadInfo, item);
                continue;
            }

            if (item.fileType == 11) {
                finishIfReady(context, downloadInfo, item);
                continue;
            }

            if (item.fileType == 15) {
                finishAuthDownload(context, downloadInfo, item, isUpdate, pageCount, callback, progress);
            }
        }
    }

    public static boolean checkAndFinalize(DownloadInfo downloadInfo, boolean isUpdate, int pageCount, DownloadCallback callback, DownloadProgress progress) throws IOException, JSONException {
        // The key and auth mapping files sit in the keyaPath folder. The data file is
        // resourcePath/fileName for an update and resourcePath itself otherwise. All three must
        // exist, or false is returned with nothing decoded or changed.
        String folderName = CacheFiles.getResourceFile(downloadInfo.bookId, downloadInfo.keyaPath).getAbsolutePath();

        File key = new File(folderName, downloadInfo.pdfMappingName);
        File auth = new File(folderName, downloadInfo.authMappingName);

        File dataFile = isUpdate
                ? CacheFiles.getResourceFile(downloadInfo.bookId, downloadInfo.resourcePath + File.separator + downloadInfo.fileName)
                : CacheFiles.getResourceFile(downloadInfo.bookId, downloadInfo.resourcePath);

        if (key.exists() && auth.exists() && dataFile.exists()) {
            // Entries already on the callback are not decoded again on a later call.
            if (callback.getKeyEntry() == null) {
                HlsDownloadHelper.handleDecodedFile(callback, pageCount, key.getAbsolutePath(), 10);
            }

            if (callback.getPlaylistEntry() == null) {
                HlsDownloadHelper.handleDecodedFile(callback, pageCount, auth.getAbsolutePath(), 9);
            }

            // Both entries are rebuilt before the chapter position is set. saveFile passes the
            // data file with the key entry, and saveResource passes mergeName with the playlist
            // entry.
            saveFile(callback, dataFile, downloadInfo, pageCount);
            saveResource(callback, downloadInfo, pageCount);
            fillLoadingEnd(callback, progress);

            return true;
        }

        return false;
    }

    private static void saveResource(DownloadCallback callback, DownloadInfo downloadInfo, int pageCount) throws IOException {
        DownloadEntry playlistEntry = callback.getPlaylistEntry();
        if (playlistEntry != null) {
            callback.setPlaylistEntry(HlsFileDecoder.build(pageCount, downloadInfo.bookId, downloadInfo.mergeName, false, null, null,  playlistEntry));
        }
    }

    private static void fillLoadingEnd(DownloadCallback callback, DownloadProgress progress) {
        ArrayList<ChapterInfo> chapterArray = callback.getChapters();
        if (chapterArray != null) {
            int size = chapterArray.size();
            if (size > 0) {
                // Picks chapter index size-1, capped at 2: one chapter gives index 0, three give 2
                // and five give 2. A null or empty list leaves chapterPos unchanged.
                if (size > 3) {
                    size = 2;
                } else {
                    size -= 1;
                }
                progress.chapterPos = chapterArray.get(size).offset;
            }
        }
    }

    private static void saveFile(DownloadCallback callback, File file, DownloadInfo downloadInfo, int pageCount) throws IOException {
        DownloadEntry keyEntry = callback.getKeyEntry();
        if (keyEntry != null) {
            callback.setKeyEntry(HlsFileDecoder.build(pageCount, downloadInfo.bookId, downloadInfo.resourcePath, true, file, keyEntry, null));
        }
    }

    private static void finishPendingDownload(CourseContext context, DownloadInfo downloadInfo, DownloadItem item) throws IOException {
        if (item.fileType == -1) {
            File output = CacheFiles.getResourceFile(item.bookId, downloadInfo.resourcePath + "/" + item.path);
            File output2 = CacheFiles.getZipFile(item.bookId, downloadInfo.resourcePath + "/" + item.path);
            // An existing final file is enough. Otherwise a zip-area copy is moved into place with
            // moveHlsFile, and the item is marked only if that move succeeds.
            if (output.exists()) {
                markComplete(context, item);
            } else if (!output.exists() && output2.exists()) {
                if (HlsDownloadHelper.moveHlsFile(downloadInfo, item, output2)) {
                    markComplete(context, item);
                }
            }
        }
    }

    private static void finishAuthDownload(CourseContext context, DownloadInfo downloadInfo, DownloadItem item, boolean isUpdate, int pageCount, DownloadCallback callback, DownloadProgress progress) throws IOException, JSONException {
        if (item.fileType == 15) {
            // Marks the item only when checkAndFinalize found all its files and finished.
            if (HlsTaskUpdater.checkAndFinalize(downloadInfo, isUpdate, pageCount, callback, progress)) {
                markComplete(context, item);
            }
        }
    }

    private static void markComplete(CourseContext context, DownloadItem item) {
        // Saves the item before removing it from PageLoadManager.
        ResourceDao.getInstance().saveItem(context, item);
        PageLoadManager.getInstance().removeItem(item);
    }

    public static void fillDownloadInfo(DownloadTask task, DownloadInfo downloadInfo, CourseContext context, DownloadProgress progress) {
        // Big-file tasks reset startPos and chapterPos to 0 along with the byte totals. All-files
        // tasks set only fileBytes from downloadInfo.size, and unknown types are logged and leave
        // progress untouched.
        if (GoodsTypeUtil.isBigFileType(task.type)) {
            progress.totalBytes = ResourceDao.getInstance().getTotalSize(context, task.bookId);
            progress.doneBytes = ResourceDao.getInstance().getCompletedSize(context, task.bookId);
            progress.startPos = 0;
            progress.chapterPos = 0;
        } else if (GoodsTypeUtil.isAllFilesType(task.type)) {
            progress.fileBytes = downloadInfo.size;
        } else if (GoodsTypeUtil.isKeyFileType(task.type) || GoodsTypeUtil.isPartType(task.type) || GoodsTypeUtil.isDocType(task.type)) {
            progress.totalBytes = ResourceDao.getInstance().getBookSize(context, task.bookId);
            progress.doneBytes = ResourceDao.getInstance().getBookDone(context, task.bookId);
        } else {
            GoodsTypeUtil.logUnknownType(task.type);
        }
    }
}
