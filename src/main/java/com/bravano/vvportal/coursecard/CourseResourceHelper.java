/*
 * Handles course-card content and course items. Card content is a zip whose first entry is read
 * into memory, optionally after decrypting the whole file with a key built from the record's
 * course id, card name and update time. Network calls run on the RxJava io scheduler and report
 * back through EventBus events (ItemRef, ItemBatch). Each event carries either the result or null,
 * plus the caller's position or offset. The exam openers check the network, post FlagHolder(true),
 * stop playback and then start CourseExamActivity.
 */
package com.bravano.vvportal.coursecard;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.SafetyFile.StsFSCNativeClass;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.booksync.ApiClient;
import com.bravano.vvportal.booksync.ApiRequests;
import com.bravano.vvportal.cache.FileHashUtil;
import com.bravano.vvportal.course.ui.CourseExamActivity;
import com.bravano.vvportal.course.dao.AudioTrack;
import com.bravano.vvportal.course.dao.CourseCardRecord;
import com.bravano.vvportal.course.dao.CourseItem;
import com.bravano.vvportal.model.ItemBatch;
import com.bravano.vvportal.model.ItemRef;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;
import com.bravano.vvportal.multimedia.player.FlagHolder;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.statistic.StatisticTracker;

import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class CourseResourceHelper {

    /**
     * The key changes whenever any of the three record fields changes, so a record with a
     * different updateTime yields a different key. Callers pass this key doubled to the decrypt
     * call.
     */
    private static String buildKey(CourseCardRecord record) {
        return "SALT_PLACEHOLDER" + FileHashUtil.hashString(record.courseId + record.cardName + record.updateTime );
    }

    /**
     * Returns the first zip entry as text, or null on any IOException. The encrypted branch loads
     * and decrypts the whole file in memory before unzipping; the plain branch streams from disk.
     */
    public static String readEncryptedZipText(CourseCardRecord record, File file, boolean encrypted) {
        String output = null;
        try {
            String key = buildKey(record);

            if (encrypted) {
                byte[] fileData = decryptFileBytes(file, key);
                try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(fileData))) {

                    try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        output = readFirstEntry(zipInputStream, out);
                    }
                }
            } else {
                try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(file))) {

                    try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        output = readFirstEntry(zipInputStream, out);
                    }
                }
            }

        } catch (IOException e) {
            ErrorLogger.log(e);
        }
        return output;
    }

    /**
     * Reads only the first entry, and a zip with no entries returns "". Bytes are decoded with the
     * platform default charset through toString().
     */
    private static String readFirstEntry(ZipInputStream zipInputStream, ByteArrayOutputStream bos) throws IOException {
        ZipEntry nextEntry = zipInputStream.getNextEntry();
        if (nextEntry != null) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = zipInputStream.read(buffer, 0, 4096)) != -1) {
                bos.write(buffer, 0, len);
            }
        }

        bos.flush();

        return bos.toString();
    }

    /**
     * Line breaks are dropped: a file containing "a\nb" returns "ab". If the file cannot be opened
     * the result is "", while a read error partway through returns the text read so far.
     */
    public static String readFileText(String path) {
        StringBuilder output = null;
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(path))) {
            output = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                output.append(line);
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
        return output == null ? "" : output.toString();
    }

    /**
     * Runs the submit on an io thread, and the callback receives either a result pair or a
     * throwable. Only result code 1 counts as success: the item's stored state is then updated to
     * item.state and ItemRef(item, position) is posted. A null result, any other code or an
     * exception posts ItemRef(null, position).
     */
    @SuppressLint("CheckResult")
    public static void postCourseCardResult(final int groupId, final CourseItem item, final int position) throws UnsupportedEncodingException, JSONException {
        ApiClient.submitCourseItem(groupId, item.itemId).subscribeOn(Schedulers.io()).subscribe((pair, throwable) -> {
            try {
                if (null == pair) {
                    EventBus.getDefault().post(new ItemRef(null, position));
                    return;
                }

                int errCode = ApiRequests.parseResultCode(pair);

                if (1 != errCode) {
                    EventBus.getDefault().post(new ItemRef(null, position));
                    return;
                }

                // The local state is written only after the server reports success.
                CourseCardDatabase.getInstance(BaseApplication.instance).courseItemSyncDao().updateState(item.itemId, item.state);

                EventBus.getDefault().post(new ItemRef(item, position));
            } catch (Exception e) {
                EventBus.getDefault().post(new ItemRef(null, position));
                e.printStackTrace();
            }
        });
    }

    /**
     * When findPurchasedCourse is set and no record is given, it looks the record up by the
     * track's card and course ids on the calling thread. If there is still no record, it returns
     * without a request or event. Otherwise the fetched items are parsed, inserted and posted as
     * ItemBatch(items, offset); failures post ItemBatch(null, offset).
     */
    @SuppressLint("CheckResult")
    public static void loadAndStoreCards(int groupId, AudioTrack audioTrack, CourseCardRecord record, int position, int offset, boolean findPurchasedCourse) throws UnsupportedEncodingException, JSONException {
        if (findPurchasedCourse && null == record && null != audioTrack.courseItem) {
            record = CourseCardDatabase.getInstance(BaseApplication.instance).courseCardDao().findByCard(audioTrack.courseItem.cardId, audioTrack.courseItem.courseId);
        }

        if (null != record) {
            // This copy is needed because record may be reassigned above, and the lambda requires
            // an effectively final variable.
            final CourseCardRecord finalRecord = record;
            ApiClient.fetchCourseItems(groupId, audioTrack.bookId, audioTrack.itemId, finalRecord.id, audioTrack.type).subscribeOn(Schedulers.io()).subscribe((pair, throwable) -> {
                try {
                    if (null == pair) {
                        ErrorLogger.log(throwable);
                        EventBus.getDefault().post(new ItemBatch(null, offset));
                        return;
                    }

                    // position goes into parsing, while offset only tags the posted batch.
                    List<CourseItem> purchasedItems = ApiRequests.parseCourseItems(pair, audioTrack, finalRecord, groupId, position);

                    CourseCardDatabase.getInstance(BaseApplication.instance).courseItemSyncDao().insertAll(purchasedItems);

                    EventBus.getDefault().post(new ItemBatch(purchasedItems, offset));
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    EventBus.getDefault().post(new ItemBatch(null, offset));
                }
            });
        }
    }

    /**
     * The network is checked before the path: an empty path calls onExamPathEmpty, and no network
     * calls onNetworkUnavailable. Unlike openExam, it launches with a null book and builder,
     * false, and -1 for all three indices.
     */
    public static void openExamByPath(HostActivity activity, String localInnerPath) {
        if (ApiClient.isNetworkAvailable()) {
            if (!TextUtils.isEmpty(localInnerPath)) {
                // The event is posted and playback stopped before the exam screen is launched.
                EventBus.getDefault().post(new FlagHolder(true));
                MultimediaService.stopPlayback();
                CourseExamActivity.start(activity, localInnerPath, null, null, false, -1, -1, -1);
            } else {
                activity.onExamPathEmpty();
            }
        } else {
            activity.onNetworkUnavailable();
        }
    }

    /**
     * Same flow as openExamByPath, except that the path comes from hlsUrlBuilder for onSd and the
     * book, builder and indices are passed through. The open is tracked only after the launch
     * call.
     */
    public static void openExam(HostActivity activity, HlsUrlBuilder hlsUrlBuilder, Book book,
                                int id, int index, int currentIndex, boolean onSd) {
        if (ApiClient.isNetworkAvailable()) {
            String absoluteHlsPath = hlsUrlBuilder.buildPath(onSd);
            if (!TextUtils.isEmpty(absoluteHlsPath)) {
                EventBus.getDefault().post(new FlagHolder(true));
                MultimediaService.stopPlayback();
                CourseExamActivity.start(activity, absoluteHlsPath, book, hlsUrlBuilder, true, id, index, currentIndex);
                StatisticTracker.trackExamOpen(hlsUrlBuilder, book);
            } else {
                activity.onExamPathEmpty();
            }
        } else {
            activity.onNetworkUnavailable();
        }
    }

    /**
     * Returns null for null input or on an IOException. The key is passed doubled, as in
     * decryptFileBytes. Only the first entry is read, one byte at a time, and a zip with no
     * entries gives an empty array.
     */
    public static byte[] decryptZipBytes(CourseCardRecord record, byte[] dataBytes) {
        if (null != dataBytes) {
            String s_key = buildKey(record);
            //解密方法
            byte[] decryptedBytes = StsFSCNativeClass.getDeCryptData(dataBytes, dataBytes.length, s_key + s_key);

            try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(decryptedBytes))) {
                try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                    ZipEntry en = zis.getNextEntry();

                    if (en != null) {
                        int b;
                        while ((b = zis.read()) != -1) {
                            bos.write(b);
                        }
                    }

                    bos.flush();

                    return bos.toByteArray();
                }
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
        }
        return null;
    }

    /**
     * Reads the whole file into memory, then decrypts it with the doubled key. IO errors propagate
     * to the caller, where readEncryptedZipText logs them.
     */
    public static byte[] decryptFileBytes(File file, String s_key) throws IOException {
        // 整个文件读入字节数组

        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
            try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                int b;
                while ((b = bis.read()) != -1) {
                    bos.write(b);
                }

                bos.flush();

                bos.close();

                byte[] dataBytes = bos.toByteArray();

                //解密方法
                return StsFSCNativeClass.getDeCryptData(dataBytes, dataBytes.length, s_key + s_key);
            }
        }
    }
}
