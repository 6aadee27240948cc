/*
 * Works out whether a book's resources are already on local storage, and ends download tasks.
 * checkDownloaded picks one of three checks by goods type. The all-files check needs an auth file
 * plus either the download-info data file (purchased) or the key file named in ResourceDao (not
 * purchased). The big-file check needs network permission and up to three merge files, and the
 * key-file check looks at the auth file name from ResourceDao. A check that throws is logged and
 * counts as not downloaded, and so does an unknown type.
 */
package com.bravano.vvportal.hls;

import android.text.TextUtils;

import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.cache.DownloadUtil;
import com.bravano.vvportal.cache.PurchaseCheck;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.database.dao2.BookBuilder;
import com.bravano.vvportal.database.dao3.ResourceDao;
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.loading.event.LoadingEvent;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.network.download.book.bean.DownloadInfo;
import com.bravano.vvportal.network.download.book.bean.DownloadTask;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class DownloadStatusChecker {
    /**
     * Same as the two-argument form with isSuccess false.
     */
    public static void stopDownload(DownloadTask t) {
        stopDownload(t, false);
    }

    /**
     * The active flag is cleared before posting, so only the first call per activation posts a
     * LoadingEvent. Later calls do nothing until something sets active again.
     */
    public static void stopDownload(DownloadTask t, boolean isSuccess) {
        if (t.active) {
            t.active = false;
            EventBus.getDefault().post(new LoadingEvent(t, isSuccess));
        }
    }

    /**
     * Both branches require the auth file stored at downloadInfo.resourcePath. The purchased
     * branch also needs DownloadInfo and Book rows and the file named by downloadInfo.fileName;
     * the other branch uses the key file name from ResourceDao in its place.
     */
    private static boolean isAllFilesReady(DbConnection connection, CourseContext ctx, int bookId) {
        // 查询是否已购买
        boolean isPrepared = isPrepared(connection, ctx, bookId);
        if (isPrepared) {
            DownloadInfo downloadInfo = ResourceDao.getInstance().getDownloadInfo(ctx, bookId);
            Book book = BookBuilder.getInstance().getBook(connection, ctx, bookId);

            if (downloadInfo == null || book == null) {
                return false;
            }

            File dataFile = CacheFiles.getResourceFile(bookId, downloadInfo.fileName);
            File authFile = CacheFiles.getResourceFile(bookId, downloadInfo.resourcePath);

            if (dataFile == null || !dataFile.exists() || authFile == null || !authFile.exists()) {
                return false;
            }
        } else {
            String keyShowName = ResourceDao.getInstance().getKeyFileName(ctx, bookId);
            File dataFile = CacheFiles.getResourceFile(bookId, keyShowName);

            DownloadInfo downloadInfo = ResourceDao.getInstance().getDownloadInfo(ctx, bookId);
            File authFile = CacheFiles.getResourceFile(bookId, downloadInfo.resourcePath);
            if (dataFile == null || !dataFile.exists() || authFile == null || !authFile.exists()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Passes queryAuth false, so key-file types are checked against the auth file on disk.
     */
    public static boolean isDownloaded(DbConnection connection, CourseContext ctx, int bookId, int type) {
        return checkDownloaded(connection, ctx, bookId, type, false);
    }

    public static boolean checkDownloaded(DbConnection connection, CourseContext ctx, int bookId, int type, boolean queryAuth) {
        boolean result = false;

        try {
            // The type predicates are tried in this order and the first match wins; result stays
            // false for an unknown type and when a check throws.
            if (GoodsTypeUtil.isBigFileType(type)) {
                result = isBigFileReady(connection, ctx, bookId);
            } else if (GoodsTypeUtil.isAllFilesType(type)) {
                result = isAllFilesReady(connection, ctx, bookId);

            } else if (GoodsTypeUtil.isKeyFileType(type) || GoodsTypeUtil.isPartType(type) || GoodsTypeUtil.isDocType(type)) {
                result = isKeyFileReady(ctx, bookId, queryAuth);
            } else {
                GoodsTypeUtil.logUnknownType(type);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return result;
    }

    private static boolean isKeyFileReady(CourseContext ctx, int bookId, boolean queryAuth) {
        String authShowName = ResourceDao.getInstance().getAuthFileName(ctx, bookId);

        // With queryAuth the answer comes from the database alone: any non-null name, even an
        // empty one, counts as ready.
        if (queryAuth) {
            return !(authShowName == null);
        }

        // A null or empty name counts as ready without touching the disk.
        if (TextUtils.isEmpty(authShowName)) {
            return true;
        }

        File authFile = CacheFiles.getResourceFile(bookId, authShowName);

        return authFile != null && authFile.exists();
    }

    private static boolean isBigFileReady(DbConnection connection, CourseContext ctx, int bookId) {
        // Network permission is a hard requirement: without it the result is false even if every
        // merge file exists.
        boolean isNetworkCallable = DownloadUtil.isNetworkAllowed(bookId, 1);

        DownloadInfo downloadInfo = ResourceDao.getInstance().getDownloadInfo(ctx, bookId);
        Book book = BookBuilder.getInstance().getBook(connection, ctx, bookId);

        if (downloadInfo == null || book == null || !isNetworkCallable) {
            return false;
        }

        int checkCount;
        boolean isDownloaded = true;

        // at most 3 merge files are checked
        if (PurchaseCheck.isPurchaseValid(book.isPurchased(), book.categoryId)) {
            // Merge files 1..checkCount are checked, with checkCount capped at 3. A purchased book
            // with fullCount 5 checks files 1, 2 and 3, while a trialCount of 0 skips the loop and
            // returns true.
            checkCount = downloadInfo.fullCount <= 3 ? downloadInfo.fullCount : 3;
        } else {
            checkCount = downloadInfo.trialCount <= 3 ? downloadInfo.trialCount : 3;
        }

        for (int j = 1; j <= checkCount; j++) {
            File dlMergeFile = CacheFiles.getMergeFile(downloadInfo.bookId, j, downloadInfo.mergeName);

            if (!dlMergeFile.exists()) {
                isDownloaded = false;
                break;
            }
        }
        return isNetworkCallable && isDownloaded;
    }

    private static boolean isPrepared(DbConnection connection, CourseContext ctx, int bookId) {
        Book book = BookBuilder.getInstance().getBook(connection, ctx, bookId);
        // Reads the Book row and applies PurchaseCheck to its purchased flag and categoryId.
        return PurchaseCheck.isPurchaseValid(book.isPurchased(), book.categoryId);
    }
}
