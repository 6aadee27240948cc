package com.bravano.vvportal.database.dao3;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.model.LessonItem;
import com.bravano.vvportal.epubx.activity.model.EpubPage;
import com.bravano.vvportal.epubx.activity.model.EpubPageList;
import com.bravano.vvportal.multimedia.player.MediaPlaybackState;
import com.bravano.vvportal.network.download.book.bean.DownloadInfo;
import com.bravano.vvportal.network.download.book.bean.DownloadItem;

import java.util.ArrayList;

public class ResourceDao {

    private static volatile ResourceDao instance = null;

    private static final String READING_RECORD_WHERE = "record_book_id =? AND record_lesson_id =? "
            + "AND record_total_pages =? AND record_page_num =? AND record_viewer =?";

    private ResourceDao() {}

    public static ResourceDao getInstance() {
        if (instance == null) {
            synchronized (ResourceDao.class) {
                if (instance == null) {
                    instance = new ResourceDao();
                }
            }
        }
        return instance;
    }

    public static ArrayList<Integer> getIdList(CourseContext cb, String table, String column) {
        ArrayList<Integer> ids = new ArrayList<>();
        Cursor c = cb.query(table, new String[]{column}, null, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        }
        cb.closeCursor(c);
        return ids;
    }

    public DownloadInfo getDownloadInfo(CourseContext cb, int bookId) {
        DownloadInfo info = null;
        Cursor c = cb.query("download_info", null, "download_book_id =?", new String[]{String.valueOf(bookId)},
                null, null, null);
        if (c != null && c.moveToNext()) {
            info = new DownloadInfo();
            info.bookId = bookId;
            info.fileName = c.getString(c.getColumnIndex("download_file_name"));
            info.resourcePath = c.getString(c.getColumnIndex("download_resource_path"));
            info.retryCountFast = c.getInt(c.getColumnIndex("download_page_count"));
            info.retryCountNormal = c.getInt(c.getColumnIndex("download_trial_count"));
            info.mergeName = c.getString(c.getColumnIndex("download_merge_name"));
        }
        cb.closeCursor(c);
        return info;
    }

    private String queryDownloadColumn(CourseContext cb, int bookId, String column) {
        String value = null;
        Cursor c = cb.query("download_info", new String[]{column}, "download_book_id =?",
                new String[]{String.valueOf(bookId)}, null, null, null);
        if (c != null && c.moveToNext()) {
            value = c.getString(0);
        }
        cb.closeCursor(c);
        return value;
    }

    public String getKeyFileName(CourseContext cb, int bookId) {
        return queryDownloadColumn(cb, bookId, "download_key_file_name");
    }

    public String getAuthFileName(CourseContext cb, int bookId) {
        return queryDownloadColumn(cb, bookId, "download_auth_file_name");
    }

    public void saveLessonItem(CourseContext cb, ContentValues cv, LessonItem item) {
        String where = "file_book_id =? AND file_type =? AND file_lesson_id =?";
        String[] whereValue = new String[]{String.valueOf(item.bookId), String.valueOf(item.fileType),
                String.valueOf(item.lessonId)};
        cb.delete("file_info", where, whereValue);
        cv.clear();
        cv.put("file_book_id", item.bookId);
        cv.put("file_type", item.fileType);
        cv.put("file_lesson_id", item.lessonId);
        cv.put("file_position", item.position);
        cv.put("file_size", item.size);
        cv.put("file_path", item.path);
        cv.put("file_status", item.status);
        cv.put("file_index", item.index);
        cv.put("file_resource_id", item.resourceId);
        cv.put("file_sub_type", item.subType);
        cb.insert("file_info", null, cv);
    }

    public MediaPlaybackState queryPlaybackState(CourseContext cb, int courseId, int courseType, boolean isRecord,
                                                 boolean detail) {
        MediaPlaybackState state = new MediaPlaybackState();
        state.urlList = LessonDao.loadLessons(cb, courseId, courseType, isRecord);
        return state;
    }

    public void updateLessonProgress(CourseContext cb, int lessonId, int progress) {
        ContentValues cv = new ContentValues();
        cv.put("lesson_file_download_progress", progress);
        cb.update("lesson_info", cv, "lesson_id =?", new String[]{String.valueOf(lessonId)});
    }

    public void updateLessonStatus(CourseContext cb, int status, int lessonId, int courseId) {
        ContentValues cv = new ContentValues();
        cv.put("lesson_file_status", status);
        cb.update("lesson_info", cv, "lesson_id =? AND lesson_course_id =?",
                new String[]{String.valueOf(lessonId), String.valueOf(courseId)});
    }

    public void updateCourseState(CourseContext cb, int status, int lessonId, int courseId) {
        updateLessonStatus(cb, status, lessonId, courseId);
    }

    private static String[] readingRecordKey(int bookId, int lessonId, float totalPages, int pageNum, boolean viewer) {
        return new String[]{String.valueOf(bookId), String.valueOf(lessonId), String.valueOf(totalPages),
                String.valueOf(pageNum), viewer ? "1" : "0"};
    }

    public String queryReadingRecord(CourseContext cb, int bookId, int lessonId, float totalPages, int pageNum,
                                     boolean viewer) {
        String path = null;
        Cursor c = cb.query("reading_record", new String[]{"record_cache_path"}, READING_RECORD_WHERE,
                readingRecordKey(bookId, lessonId, totalPages, pageNum, viewer), null, null, null);
        if (c != null && c.moveToNext()) {
            path = c.getString(0);
        }
        cb.closeCursor(c);
        return path;
    }

    public void insertReadingRecord(CourseContext cb, int bookId, int lessonId, float totalPages, int pageNum,
                                    boolean viewer, String cachePath, long duration) {
        ContentValues cv = new ContentValues();
        cv.put("record_book_id", bookId);
        cv.put("record_lesson_id", lessonId);
        cv.put("record_total_pages", totalPages);
        cv.put("record_page_num", pageNum);
        cv.put("record_viewer", viewer ? 1 : 0);
        cv.put("record_cache_path", cachePath);
        cv.put("record_duration", duration);
        cb.insert("reading_record", null, cv);
    }

    public void updateReadingRecord(CourseContext cb, int bookId, int lessonId, float totalPages, int pageNum,
                                    boolean viewer, String cachePath, long duration) {
        ContentValues cv = new ContentValues();
        cv.put("record_cache_path", cachePath);
        cv.put("record_duration", duration);
        cb.update("reading_record", cv, READING_RECORD_WHERE,
                readingRecordKey(bookId, lessonId, totalPages, pageNum, viewer));
    }

    public ArrayList<DownloadItem> queryUnsyncedItems(CourseContext cb, int bookId, ArrayList<Integer> noteIds) {
        ArrayList<DownloadItem> items = new ArrayList<>();
        Cursor c = cb.query("file_info", null, "file_book_id =? AND file_status <> 3 AND file_resource_id IN ("
                + TextUtils.join(",", noteIds) + ")", new String[]{String.valueOf(bookId)}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                DownloadItem item = new DownloadItem();
                item.bookId = bookId;
                item.fileType = c.getInt(c.getColumnIndex("file_type"));
                item.lessonId = c.getInt(c.getColumnIndex("file_lesson_id"));
                item.path = c.getString(c.getColumnIndex("file_path"));
                item.resourceId = c.getString(c.getColumnIndex("file_resource_id"));
                items.add(item);
            }
        }
        cb.closeCursor(c);
        return items;
    }

    public void deleteBookNote(CourseContext cb, int bookId) {
        cb.delete("book_note", "note_book_id =?", new String[]{String.valueOf(bookId)});
    }

    public void insertBookNote(CourseContext cb, int bookId, String noteName) {
        ContentValues cv = new ContentValues();
        cv.put("note_book_id", bookId);
        cv.put("note_name", noteName);
        cb.insert("book_note", null, cv);
    }

    public void saveEpubPageList(CourseContext cb, int bookId, EpubPageList pages, int chapterIndex) {
        cb.delete("epubx_compute_record", "compute_record_book_id =? AND compute_record_chapter =?",
                new String[]{String.valueOf(bookId), String.valueOf(chapterIndex)});
        ContentValues cv = new ContentValues();
        for (EpubPage page : pages) {
            cv.clear();
            cv.put("compute_record_book_id", bookId);
            cv.put("compute_record_chapter", chapterIndex);
            cv.put("compute_record_page", page.index);
            cv.put("compute_record_content", page.content);
            cb.insert("epubx_compute_record", null, cv);
        }
    }

    public void saveEpubPage(CourseContext cb, int bookId, EpubPage page, int chapterIndex) {
        ContentValues cv = new ContentValues();
        cv.put("compute_record_content", page.content);
        cb.update("epubx_compute_record", cv,
                "compute_record_book_id =? AND compute_record_chapter =? AND compute_record_page =?",
                new String[]{String.valueOf(bookId), String.valueOf(chapterIndex), String.valueOf(page.index)});
    }
}
