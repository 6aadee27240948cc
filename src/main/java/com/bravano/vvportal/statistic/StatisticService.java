/*
 * Records reader statistics (book opens, book closes and video clicks) as rows in the local
 * statistics database, then tries to upload everything cached. Each public call builds its row,
 * and send runs the insert on the application's database executor, serializes the whole
 * open_close_book and click_video tables to JSON and posts them. The static bookViewNo links the
 * calls: sendBookOpen sets it to the open time in seconds, and the other two reuse it as the view
 * number, so a book open should come first.
 */
package com.bravano.vvportal.statistic;

import android.content.Context;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.booksync.ApiClient;
import com.bravano.vvportal.booksync.ApiRequests;
import com.bravano.vvportal.login.session.Member;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;
import com.bravano.vvportal.statistic.cache.ClickVideo;
import com.bravano.vvportal.statistic.cache.OpenCloseBookRecord;
import com.bravano.vvportal.statistic.cache.StatisticDatabase;
import com.bravano.vvportal.statistic.cache.StatisticRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.List;

import io.reactivex.functions.Consumer;

public class StatisticService {

    /**
     * Epoch seconds of the latest book open; it stays 0 until sendBookOpen runs.
     */
    private static long bookViewNo;

    public static void sendBookOpen(Context context, Book book, Book series, String source) {
        // The lambda captures this local copy, so the queued insert keeps this value even if
        // another open changes the field first.
        long viewNo = bookViewNo = now();
        send(context, db -> db.openCloseBookDao().insert(bookRecord(book, 1, 0, viewNo)));
    }

    public static void sendMediaOpen(Context context, Book book, HlsUrlBuilder media, String source) {
        Member member = member();
        // Read now, on the caller's thread, so the queued row carries the view number current at
        // click time.
        long viewNo = bookViewNo;
        send(context, db -> db.clickVideoDao().insert(new ClickVideo(appId(), member.id, member.memberType, version(),
                now(), book.companyId, book.id, viewNo, media.lessonNo, media.lessonId, media.courseType)));
    }

    public static void sendBookClose(Context context, Book book, Book series, String source, HlsUrlBuilder media) {
        long viewNo = bookViewNo;
        // Seconds since the open. For example, opened at 1000 and closed at 1090 gives 90; with no
        // earlier open, viewNo is 0 and the result is the whole current epoch-second count.
        int readTime = (int) (now() - viewNo);
        send(context, db -> db.openCloseBookDao().insert(bookRecord(book, 0, readTime, viewNo)));
    }

    /**
     * openOrClose is 1 for an open and 0 for a close, and the purchase state is sent as 1 or 0.
     */
    private static OpenCloseBookRecord bookRecord(Book book, int openOrClose, int readTime, long viewNo) {
        Member member = member();
        return new OpenCloseBookRecord(appId(), member.id, member.memberType, version(), now(), book.companyId, book.id,
                0, viewNo, book.isPurchased() ? 1 : 0, openOrClose, book.bookType, readTime, 0);
    }

    /**
     * The database handle is taken on the calling thread. The insert and the upload run on
     * dbExecutor, where blockingGet waits for the server without holding up the caller.
     */
    private static void send(Context context, Consumer<StatisticDatabase> cache) {
        StatisticDatabase db = StatisticDatabase.getInstance(context);
        BaseApplication.instance.dbExecutor.execute(() -> {
            try {
                // Inserting first puts the new row into this same upload.
                cache.accept(db);
                JSONObject data = new JSONObject();
                data.put("open_close_book", toJson(db.openCloseBookDao().getAll()));
                data.put("click_video", toJson(db.clickVideoDao().getAll()));
                // Both tables are cleared only when the server answers result code 1. On any other
                // code, or on an exception (logged below), the rows stay and go out again with the
                // next event.
                if (ApiRequests.parseResultCode(ApiClient.uploadStatistics(data.toString()).blockingGet()) == 1) {
                    db.openCloseBookDao().clear();
                    db.clickVideoDao().clear();
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }

    /**
     * Each record becomes a JSON object keyed by its public field names, inherited ones included
     * because getFields returns them, so renaming a public field changes the uploaded key.
     */
    private static JSONArray toJson(List<? extends StatisticRecord> records) throws Exception {
        JSONArray array = new JSONArray();
        for (StatisticRecord record : records) {
            JSONObject o = new JSONObject();
            for (Field field : record.getClass().getFields()) {
                o.put(field.getName(), field.get(record));
            }
            array.put(o);
        }
        return array;
    }

    private static Member member() {
        return BaseApplication.instance.getCurrentUser();
    }

    private static String appId() {
        return String.valueOf(BaseApplication.instance.appConfig.appId);
    }

    private static String version() {
        return BaseApplication.instance.appSettings.versionName;
    }

    private static long now() {
        // Epoch seconds, not milliseconds; bookViewNo and every time in these rows use this unit.
        return System.currentTimeMillis() / 1000;
    }
}
