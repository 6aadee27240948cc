/*
 * Turns downloaded bodies into installed big-file and HLS resources. dispatchDownload chooses a
 * path from the task's goods type and then from the item's file type, and afterwards reports
 * progress through ProgressReporter. For HLS items it replaces the item's encrypted folder with
 * the body, fetches and parses the m3u8 playlist, fetches its key, and writes the playlist and
 * segments into an HLSDatabase file in that folder. Other steps write a Base64 auth key from a
 * JSON response, check a font file's MD5 against its name, move a decoded file into its final
 * place, and decode key or playlist mapping files into DownloadEntry objects on a
 * DownloadCallback.
 */
package com.bravano.vvportal.hls;

import android.text.TextUtils;
import android.util.Base64;

import com.blankj.utilcode.util.FileUtils;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.cache.FileCopier;
import com.bravano.vvportal.cache.FileHashUtil;
import com.bravano.vvportal.cache.LocalFileUtil;
import com.bravano.vvportal.database.HLSDatabase;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.dao3.ResourceDao;
import com.bravano.vvportal.download.HlsFileDecoder;
import com.bravano.vvportal.download.progress.ProgressReporter;
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.multimedia.hls.cache.HlsPlaylist;
import com.bravano.vvportal.multimedia.hls.cache.HlsPlaylistDao;
import com.bravano.vvportal.multimedia.hls.cache.HlsSegment;
import com.bravano.vvportal.multimedia.hls.cache.HlsSegmentDao;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;
import com.bravano.vvportal.network.download.book.bean.DownloadEntry;
import com.bravano.vvportal.network.download.book.bean.DownloadInfo;
import com.bravano.vvportal.network.download.book.bean.DownloadItem;
import com.bravano.vvportal.network.download.book.bean.DownloadTask;
import com.bravano.vvportal.request.http.HttpRequests;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HlsDownloadHelper {
    /**
     * Error handler for the outer playlist request. It logs the cause, then throws an
     * IllegalStateException that does not carry it, so the cause appears only in the log.
     */
    static void reportError(Throwable e) {
        ErrorLogger.log(e);
        throw new IllegalStateException("hls err");
    }

    /**
     * Same behaviour, used as the error handler for the nested key request.
     */
    static void reportFailure(Throwable e) {
        ErrorLogger.log(e);
        throw new IllegalStateException("hls err");
    }

    /**
     * Reads the playlist line by line and stores each tag line whole, tag included, not just its
     * value. A #EXTINF line opens a segment, and the next line starting with "http" gives its URL
     * and adds it to the list; other lines, including relative URIs, are ignored. Closing the
     * reader closes the stream. A null stream gives IllegalArgumentException, and IOExceptions are
     * printed and rethrown.
     */
    private static HlsPlaylist parsePlaylist(InputStream stream) throws IOException {
        if (stream == null) {
            throw new IllegalArgumentException("hls file err");
        }

        final String M3u8_Header_Key = "#EXTM3U";
        final String M3u8_Version_Key = "#EXT-X-VERSION";
        final String M3u8_Duration_Key = "#EXT-X-TARGETDURATION";
        final String M3u8_Key_Key = "#EXT-X-KEY";
        final String M3u8_Media_Sequence_Key = "#EXT-X-MEDIA-SEQUENCE";
        final String M3u8_Inf_Key = "#EXTINF";
        final String M3u8_Ts_Key = "http";
        final String M3u8_EndList_Key = "#EXT-X-ENDLIST";
        HlsPlaylist m3u8 = new HlsPlaylist();
        List<HlsSegment> segments = new ArrayList<>();

        try (BufferedReader br = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            HlsSegment segment = null;
            while ((line = br.readLine()) != null) {
                if (line.startsWith(M3u8_Header_Key)) {
                    m3u8.header = line;
                } else if (line.startsWith(M3u8_Version_Key)) {
                    m3u8.version = line;
                } else if (line.startsWith(M3u8_Duration_Key)) {
                    m3u8.duration = line;
                } else if (line.startsWith(M3u8_Media_Sequence_Key)) {
                    m3u8.sequence = line;
                } else if (line.startsWith(M3u8_Key_Key)) {
                    // #EXT-X-KEY:METHOD=AES-128,URI="http://....",IV=0X00000000
                    String keyStart = line.substring(0, line.indexOf(",URI"));
                    // Expects the layout in the comment above. keyStart is everything before
                    // ",URI"; keyUri runs from the first "http" to the closing quote before ",IV";
                    // keyIv runs from "IV" to the end of the line.
                    String keyUri = line.substring(line.indexOf("http"), line.indexOf("\",IV"));
                    String keyIv = line.substring(line.indexOf("IV"));

                    m3u8.keyStart = keyStart;
                    m3u8.keyUri = keyUri;
                    m3u8.keyIv = keyIv;
                } else if (line.startsWith(M3u8_Inf_Key)) {
                    // Reuses a pending segment, so two #EXTINF lines in a row leave one segment
                    // carrying the later duration.
                    if (segment == null) {
                        segment = new HlsSegment();
                    }
                    segment.duration = line;
                } else if (line.startsWith(M3u8_Ts_Key)) {
                    // A URL with no pending #EXTINF is dropped. Either way the pending segment is
                    // reset, so the next #EXTINF starts a new one.
                    if (segment != null) {
                        segment.url = line;
                        segments.add(segment);
                    }
                    segment = null;
                } else if (line.startsWith(M3u8_EndList_Key)) {
                    m3u8.footer = line;
                }
            }
            // Segments are attached only after the whole stream has been read, in file order.
            m3u8.setSegments(segments);
        } catch (IOException e) {
            e.printStackTrace();

            throw e;
        }

        return m3u8;
    }

    /**
     * Decodes the Base64 "auth" field of the JSON body and writes the bytes to the book's
     * resourcePath file, replacing its contents. A missing or empty field raises IOException
     * before any file is opened. The X-TS header, when present, is parsed as a long and stored as
     * the auth time only after the write, so a failed write records no time; a non-numeric header
     * raises NumberFormatException.
     */
    public static void saveAuthKey(CourseContext context,  String httpBody, HashMap<String, String> headers,DownloadInfo downloadInfo) throws IOException, JSONException {
        String timestamp = headers.get("X-TS");
        JSONObject o = new JSONObject(httpBody);
        String auth = o.optString("auth");
        if (TextUtils.isEmpty(auth)) {
            throw new IOException("fail request big auth e");
        } else {
            byte[] authBytes = Base64.decode(auth, Base64.DEFAULT);
            FileOutputStream fos = null;
            try {
                File authFile = CacheFiles.getResourceFile(downloadInfo.bookId, downloadInfo.resourcePath);

                fos = new FileOutputStream(authFile);

                fos.write(authBytes, 0, authBytes.length);
                if (!TextUtils.isEmpty(timestamp)) {
                    ResourceDao.getInstance().saveAuthTime(context, downloadInfo.bookId, Long.parseLong(timestamp));
                }
            } finally {
                // Closing errors are logged rather than thrown, so they cannot replace an
                // exception from the write.
                if (fos != null)
                    try {
                        fos.close();
                    } catch (IOException e) {
                        ErrorLogger.log(e);
                    }
            }
        }
    }

    /**
     * Obtains a decrypted copy of the file, reads it as text and deletes the copy before decoding.
     * If the delete fails, IOException is raised and nothing is set on the callback. downloadType
     * 9 stores the entry as the playlist entry and any other value as the key entry;
     * HlsTaskUpdater passes 9 for the auth mapping and 10 for the key mapping.
     */
    public static void handleDecodedFile(DownloadCallback callback, int pageCount, String bodyFilePath, int downloadType) throws IOException, JSONException {
        File decodeFile = LocalFileUtil.getDecryptedFile(bodyFilePath);
        String decodeFileText = LocalFileUtil.readString(decodeFile);

        boolean succ = decodeFile.delete();
        if (!succ) {
            throw new IOException("delete decode file err");
        }

        DownloadEntry downloadEntry = HlsFileDecoder.decode(decodeFileText, pageCount);
        if (downloadType == 9) {
            callback.setPlaylistEntry(downloadEntry);
        } else {
            callback.setKeyEntry(downloadEntry);
        }
    }

    public static void dispatchDownload(DownloadTask task, DownloadInfo downloadInfo, CourseContext context, DownloadItem item, File bodyFile, boolean isUpdate, int pageCount, DownloadCallback callback, DownloadProgress progress) throws IOException, JSONException {
        // The task's type is tested first; the item's file type decides only when the task is
        // neither big-file nor all-files. An HLS item with an invalid path is skipped, but
        // progress is still reported.
        if (GoodsTypeUtil.isBigFileType(task.type)) {
            downloadByType(task, downloadInfo, item, bodyFile, isUpdate, pageCount, callback, progress);
        } else if (GoodsTypeUtil.isAllFilesType(task.type)) {
            validateType(item);
            DownloadStatusChecker.stopDownload(task);
        } else if (GoodsTypeUtil.isVideoType(item.fileType)) {
            DownloadStatusChecker.stopDownload(task);
        } else if (GoodsTypeUtil.isHlsType(item.fileType)) {
            if (HlsUrlBuilder.isValidUrl(item.path)) {
                downloadHlsSegments(item, task, bodyFile);
            }
        }

        ProgressReporter.report(task, downloadInfo, progress, context, item.fileType);
    }

    private static void downloadByType(DownloadTask task, DownloadInfo downloadInfo, DownloadItem item, File bodyFile, boolean isUpdate, int pageCount, DownloadCallback callback, DownloadProgress progress) throws IOException, JSONException {
        int type = item.fileType;
        // Only file types 1, -1 and 15 are handled here; any other type falls through with no
        // action.
        if (type == 1) {
            File output = CacheFiles.getResourceFile(item.bookId, item.path);
            String realMd5 = FileHashUtil.hashFile(bodyFile);

            String fileName = item.path;
            // The expected MD5 is the file name between the last "/" and the last ".font". For
            // path fonts/ab12.font it is ab12, compared case-insensitively with the hash of the
            // body.
            String specialMd5 = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.lastIndexOf(".font"));

            if (realMd5.equalsIgnoreCase(specialMd5)) {
                FileCopier.copy(bodyFile, output, false);
            } else {
                throw new IllegalStateException("字体下载出错，md5 不匹配");
            }
        } else if (type == -1) {
            // The task is stopped only when the move succeeded; a failed move leaves it active.
            if (moveHlsFile(downloadInfo, item, bodyFile)) {
                DownloadStatusChecker.stopDownload(task);
            }
        } else if (type == 15) {
            finishHlsDownload(item, bodyFile, downloadInfo, isUpdate, pageCount, callback, progress);
        }
    }

    private static void validateType(DownloadItem item) {
        if (item.fileType != 102) {
        }
    }

    private static void downloadHlsSegments(DownloadItem item, DownloadTask task, File bodyFile) throws IOException, JSONException {
        File hlsFileFolder = CacheFiles.getEncryptedFile(item.bookId, item.path);
        // Deleting and then recreating the folder keeps earlier files from mixing with the new
        // body.
        if (hlsFileFolder.exists()) {
            CacheFiles.deleteRecursively(hlsFileFolder);
        }
        if (!hlsFileFolder.exists()) {
            hlsFileFolder.mkdirs();
        }

        FileCopier.copyFile(bodyFile, hlsFileFolder);

        Map<String, Object> valuesMap = new HashMap<>();

        String url = HlsUrlBuilder.buildPlaylistUrl(Integer.parseInt(item.resourceId), item.bookId, task.token, task.type);
        // The key request is made from inside the playlist callback because it needs
        // playlist.keyUri. The parsed playlist is passed out through valuesMap because a lambda
        // cannot assign a local variable.
        HttpRequests.downloadStream(url, bodyStream -> {
            HlsPlaylist playlist = parsePlaylist(bodyStream);        // parse m3u8 playlist

            if (playlist != null) {
                HttpRequests.downloadStream(
                        HlsUrlBuilder.buildKeyUrl(Integer.parseInt(item.resourceId), item.bookId, task.token, task.type, playlist.keyUri),
                        keyStream -> {
                            try (ByteArrayOutputStream bao = new ByteArrayOutputStream()) {
                                int len;
                                // Copies the key into memory one byte at a time.
                                while ((len = keyStream.read()) != -1) {
                                    bao.write(len);
                                    bao.flush();
                                }
                                playlist.keyContent = bao.toByteArray();
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                                throw e;
                            }

                            if (playlist.keyContent == null) {
                                playlist.keyContent = new byte[16];
                            }
                            valuesMap.put("data", playlist);
                        }).subscribe(() -> {
                }, HlsDownloadHelper::reportFailure);
            }
        }).subscribe(() -> {
        }, HlsDownloadHelper::reportError);

        // fill hls db
        HlsPlaylist playlist = (HlsPlaylist) valuesMap.get("data");
        // valuesMap is read after both subscribe calls return. If no playlist was stored by then,
        // IOException is thrown and no database is written.
        if (playlist != null) {
            File hlsdb = CacheFiles.getShdFile(hlsFileFolder);
            // An old database file is removed so HLSDatabase.open starts from an empty file. The
            // tables are also cleared before the playlist and its segments are written.
            if (hlsdb.exists()) {
                FileUtils.delete(hlsdb);
            }
            HLSDatabase db = HLSDatabase.open(BaseApplication.appContext, hlsdb.getAbsolutePath());
            HlsPlaylistDao playlistDao = db.getPlaylistDao();
            HlsSegmentDao segmentDao = db.getSegmentDao();
            List<HlsSegment> segList = playlist.getSegments();

            playlistDao.clear();
            segmentDao.clear();
            playlistDao.setPlaylist(playlist);
            segmentDao.setSegments(segList);
            db.close();
        } else {
            throw new IOException("hls file err");
        }
    }

    private static void finishHlsDownload(DownloadItem item, File bodyFile, DownloadInfo downloadInfo, boolean isUpdate, int pageCount, DownloadCallback callback, DownloadProgress progress) throws IOException, JSONException {
        File output = CacheFiles.getResourceFile(item.bookId, item.path);
        // The body is copied first, then the task-wide finalize check runs; its boolean result is
        // not used here.
        FileCopier.copyFile(bodyFile, output);

        HlsTaskUpdater.checkAndFinalize(downloadInfo, isUpdate, pageCount, callback, progress);
    }

    /**
     * Copies decodeFile to a ".tmp" path. It then takes the file named like item.path, with
     * ".keya" replaced by ".autha", inside the folder that copyFile returns, and renames it to the
     * final path; item p1.keya gives p1.autha renamed to resourcePath/p1.keya. The ".tmp" path is
     * deleted only when the rename succeeds; otherwise it is kept and false is returned.
     */
    public static boolean moveHlsFile(DownloadInfo downloadInfo, DownloadItem item, File decodeFile) throws IOException {
        File output = CacheFiles.getResourceFile(item.bookId, downloadInfo.resourcePath + "/" + item.path);
        File finalOutput = CacheFiles.getResourceFile(item.bookId, downloadInfo.resourcePath + "/" + item.path + ".tmp");
        String folderPath = FileCopier.copyFile(decodeFile, finalOutput);
        File hlsFile = new File(folderPath, item.path.replace(".keya", ".autha"));
        boolean result = hlsFile.renameTo(output);
        if (result) {
            CacheFiles.deleteRecursively(finalOutput);
            return true;
        }
        return false;
    }
}
