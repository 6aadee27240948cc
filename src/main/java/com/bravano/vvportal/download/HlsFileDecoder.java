/*
 * Helpers for resumable ranged downloads and for turning a JSON table of page byte ranges into
 * chapter records. openConnection builds an HTTP Range header from a chunk's bounds plus the bytes
 * already on disk, openAt positions the local file at that same offset for writing, and
 * closeQuietly releases the stream, the file and the connection. decode reads per-page ranges into
 * a DownloadEntry, and build turns the ranges of either the key entry or the playlist entry into
 * ChapterInfo records that point at cache files.
 */
package com.bravano.vvportal.download;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.download.book.bean.ByteRange;
import com.bravano.vvportal.network.download.book.bean.ChapterInfo;
import com.bravano.vvportal.network.download.book.bean.DownloadEntry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class HlsFileDecoder {

    public static RandomAccessFile openAt(File file, long offset) throws IOException {
        // Mode "rw" creates the file if it is missing, and the seek sets where the next write
        // lands.
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.seek(offset);
        return raf;
    }

    public static long getFileLength(File file) {
        // A missing file counts as zero bytes, so the download starts from the beginning.
        return file.exists() ? file.length() : 0;
    }

    public static HttpURLConnection openConnection(URL url, long rangeStart, long rangeEnd, long existing) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        // Example: rangeStart 1000, rangeEnd 1999 and 200 bytes already on disk give
        // "bytes=1200-1999". A negative rangeStart means the whole file, resumed as "bytes=200-",
        // and no header is sent when nothing is stored yet.
        if (rangeStart >= 0) {
            conn.setRequestProperty("Range", "bytes=" + (rangeStart + existing) + "-" + rangeEnd);
        } else if (existing > 0) {
            conn.setRequestProperty("Range", "bytes=" + existing + "-");
        }
        int code = conn.getResponseCode();
        // Only 200 and 206 are accepted; any other code disconnects and throws an IOException
        // naming the URL and code.
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            conn.disconnect();
            throw new IOException("download " + url + " answered " + code);
        }
        return conn;
    }

    public static void closeQuietly(InputStream in, RandomAccessFile raf, HttpURLConnection conn) {
        // Each close has its own try so that one failure does not skip the rest; errors are
        // logged, not thrown.
        try {
            if (in != null) in.close();
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
        try {
            if (raf != null) raf.close();
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
        if (conn != null) conn.disconnect();
    }

    public static String buildUrl(String path, int fileType) {
        // fileType does not affect the URL; the path is appended to the configured resource base.
        return BaseApplication.instance.appConfig.resourceUrl + "/" + path;
    }

    public static DownloadEntry decode(String text, int pageCount) throws JSONException {
        // Expects an array of [start, end] pairs, one per page in order, so page n reads index
        // n-1.
        JSONArray pages = new JSONArray(text);
        DownloadEntry entry = new DownloadEntry();
        // Stops at pageCount or at the array length, whichever is smaller; totalSize ends as the
        // last read end plus one, so a final end of 4095 gives 4096.
        for (int page = 1; page <= pageCount && page <= pages.length(); page++) {
            JSONArray range = pages.getJSONArray(page - 1);
            entry.ranges.put(page, new ByteRange(range.getLong(0), range.getLong(1)));
            entry.totalSize = range.getLong(1) + 1;
        }
        return entry;
    }

    public static DownloadEntry build(int pageCount, int bookId, String name, boolean isKey, File data, DownloadEntry key, DownloadEntry playlist) {
        // The chosen entry is modified and returned, and its chapter list is replaced.
        DownloadEntry entry = isKey ? key : playlist;
        entry.chapters = new ArrayList<>();
        // Stops at the first page with no range, so a gap ends the chapter list.
        for (int page = 1; page <= pageCount && entry.ranges.containsKey(page); page++) {
            ByteRange range = entry.ranges.get(page);
            ChapterInfo chapter = new ChapterInfo();
            chapter.page = page;
            chapter.startOffset = range.start;
            chapter.endOffset = range.end;
            // The offset is one past the range end, e.g. a range of 0 to 4095 gives 4096.
            chapter.offset = range.end + 1;
            // Key chapters each get a per-page merge file, while playlist chapters all share one
            // resource file.
            chapter.filePath = (isKey ? CacheFiles.getMergeFile(bookId, page, name) : CacheFiles.getResourceFile(bookId, name)).getAbsolutePath();
            entry.chapters.add(chapter);
        }
        return entry;
    }
}
