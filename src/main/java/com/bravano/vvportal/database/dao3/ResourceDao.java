/*
 * Reads and writes per-book download, file, reading and layout data in the local database through
 * a CourseContext that each database method takes from its caller. download_info holds one book's
 * download record, written by insertDownloadInfo or updateDownloadInfo and read back by
 * getDownloadInfo; file_info holds one row per file, written by save through saveLessonItem and
 * queried by findItems and the size and count helpers. The tables for background music, link
 * settings, menus, links and media each pair a delete-by-book method with a batch insert, so a
 * caller replaces a book's rows by deleting and then inserting. Apart from its lazily created
 * single instance the class keeps no state.
 */
package com.bravano.vvportal.database.dao3;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.model.LessonItem;
import com.bravano.vvportal.epubx.activity.model.EpubPage;
import com.bravano.vvportal.epubx.activity.model.EpubPageList;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.multimedia.player.MediaPlaybackState;
import com.bravano.vvportal.network.download.book.bean.DownloadInfo;
import com.bravano.vvportal.network.download.book.bean.DownloadItem;
import com.bravano.vvportal.reader.data.link.entity.LinkSetting;
import com.bravano.vvportal.reader.data.model.BookMenu;
import com.bravano.vvportal.reader.data.model.entity.BgmItem;
import com.bravano.vvportal.reader.data.model.entity.MediaItem;
import com.bravano.vvportal.reader.data.model.entity.PageLink;

import java.util.ArrayList;

public class ResourceDao {

    private static volatile ResourceDao instance = null;

    /**
     * Five-part key shared by the query and the update of reading_record so both match rows the
     * same way; its placeholders line up with the array built by readingRecordKey.
     */
    private static final String READING_RECORD_WHERE = "record_book_id =? AND record_lesson_id =? "
            + "AND record_total_pages =? AND record_page_num =? AND record_viewer =?";

    private ResourceDao() {}

    /**
     * Same double-checked locking as in the other DAOs: creation happens at most once, under the
     * class lock.
     */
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

    /**
     * Collects the int value of the given column from every row of the table, in the order the
     * database returns them; an empty table gives an empty list.
     */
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

    /**
     * Returns null when the book has no download_info row. Only the ten columns read below are
     * copied back, a subset of those downloadInfoValues writes, so fields such as width or status
     * keep whatever value new DownloadInfo() gives them.
     */
    public DownloadInfo getDownloadInfo(CourseContext cb, int bookId) {
        DownloadInfo info = null;
        Cursor c = cb.query("download_info", null, "download_book_id =?", new String[]{String.valueOf(bookId)},
                null, null, null);
        if (c != null && c.moveToNext()) {
            info = new DownloadInfo();
            info.bookId = bookId;
            info.fileName = c.getString(c.getColumnIndex("download_file_name"));
            info.resourcePath = c.getString(c.getColumnIndex("download_resource_path"));
            info.fullCount = c.getInt(c.getColumnIndex("download_page_count"));
            info.trialCount = c.getInt(c.getColumnIndex("download_trial_count"));
            info.mergeName = c.getString(c.getColumnIndex("download_merge_name"));
            info.size = c.getLong(c.getColumnIndex("download_size"));
            info.fontPath = c.getString(c.getColumnIndex("download_font_path"));
            info.keyaPath = c.getString(c.getColumnIndex("download_key_file_name"));
            info.pdfMappingName = c.getString(c.getColumnIndex("download_pdf_mapping_name"));
            info.authMappingName = c.getString(c.getColumnIndex("download_auth_file_name"));
        }
        cb.closeCursor(c);
        return info;
    }

    /**
     * Returns one column of the book's download_info row as a string, or null when there is no
     * row.
     */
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

    /**
     * Reads download_trial_auth_name, the column insertDownloadInfo fills from trialAuthKeyaName,
     * not download_key_file_name.
     */
    public String getKeyFileName(CourseContext cb, int bookId) {
        return queryDownloadColumn(cb, bookId, "download_trial_auth_name");
    }

    public String getAuthFileName(CourseContext cb, int bookId) {
        return queryDownloadColumn(cb, bookId, "download_auth_file_name");
    }

    /**
     * Replaces the file_info row for this book, file type and lesson by deleting it and then
     * inserting. The caller's ContentValues is cleared first, so keys left over from an earlier
     * use cannot reach this row.
     */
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

    /**
     * The lesson list comes from LessonDao.loadLessons; no other field of the state is set here.
     */
    public MediaPlaybackState queryPlaybackState(CourseContext cb, int courseId, int courseType, boolean isRecord,
                                                 boolean detail) {
        MediaPlaybackState state = new MediaPlaybackState();
        state.urlList = LessonDao.loadLessons(cb, courseId, courseType, isRecord);
        return state;
    }

    /**
     * Same as queryPlaybackState, with the course id also stamped onto the state.
     */
    public MediaPlaybackState queryBook(CourseContext cb, int courseId, int courseType, boolean isRecord,
                                        boolean detail, boolean withRecord) {
        MediaPlaybackState state = queryPlaybackState(cb, courseId, courseType, isRecord, detail);
        state.id = courseId;
        return state;
    }

    /**
     * Writes only the progress column of the matching lesson; when no lesson row matches, nothing
     * changes.
     */
    public void updateLessonProgress(CourseContext cb, int lessonId, int progress) {
        ContentValues cv = new ContentValues();
        cv.put("lesson_file_download_progress", progress);
        cb.update("lesson_info", cv, "lesson_id =?", new String[]{String.valueOf(lessonId)});
    }

    /**
     * The course id is part of the match, so the same lesson id under a different course is left
     * unchanged.
     */
    public void updateLessonStatus(CourseContext cb, int status, int lessonId, int courseId) {
        ContentValues cv = new ContentValues();
        cv.put("lesson_file_status", status);
        cb.update("lesson_info", cv, "lesson_id =? AND lesson_course_id =?",
                new String[]{String.valueOf(lessonId), String.valueOf(courseId)});
    }

    public void updateCourseState(CourseContext cb, int status, int lessonId, int courseId) {
        updateLessonStatus(cb, status, lessonId, courseId);
    }

    /**
     * Builds the bind values in the order of READING_RECORD_WHERE. Total pages is formatted with
     * String.valueOf(float), so 12f becomes "12.0", and viewer becomes "1" or "0", the same
     * encoding insertReadingRecord stores.
     */
    private static String[] readingRecordKey(int bookId, int lessonId, float totalPages, int pageNum, boolean viewer) {
        return new String[]{String.valueOf(bookId), String.valueOf(lessonId), String.valueOf(totalPages),
                String.valueOf(pageNum), viewer ? "1" : "0"};
    }

    /**
     * Returns the cache path of the first record matching all five key parts, or null when none
     * does.
     */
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

    /**
     * Changes only the path and duration of records matching the five-part key; when no record
     * exists yet nothing is written, so creating one takes insertReadingRecord.
     */
    public void updateReadingRecord(CourseContext cb, int bookId, int lessonId, float totalPages, int pageNum,
                                    boolean viewer, String cachePath, long duration) {
        ContentValues cv = new ContentValues();
        cv.put("record_cache_path", cachePath);
        cv.put("record_duration", duration);
        cb.update("reading_record", cv, READING_RECORD_WHERE,
                readingRecordKey(bookId, lessonId, totalPages, pageNum, viewer));
    }

    /**
     * Returns file_info rows of the book whose status is not 3 and whose resource id is in
     * noteIds. The ids are written into the SQL text itself, so [4, 9] becomes IN (4,9).
     */
    public ArrayList<DownloadItem> queryUnsyncedItems(CourseContext cb, int bookId, ArrayList<Integer> noteIds) {
        return findItems(cb, "file_book_id =? AND file_status <> 3 AND file_resource_id IN ("
                + TextUtils.join(",", noteIds) + ")", String.valueOf(bookId));
    }

    public void deleteBookNote(CourseContext cb, int bookId) {
        cb.delete("book_note", "note_book_id =?", new String[]{String.valueOf(bookId)});
    }

    /**
     * Adds one note row without removing any; deleteBookNote clears a book's notes when a full
     * replacement is needed.
     */
    public void insertBookNote(CourseContext cb, int bookId, String noteName) {
        ContentValues cv = new ContentValues();
        cv.put("note_book_id", bookId);
        cv.put("note_name", noteName);
        cb.insert("book_note", null, cv);
    }

    /**
     * Replaces one chapter's computed pages: rows for this book and chapter are deleted, then one
     * row per page is inserted with that page's index and content. Rows of other chapters are
     * untouched.
     */
    public void saveEpubPageList(CourseContext cb, int bookId, EpubPageList pages, int chapterIndex) {
        cb.delete("epubx_compute_record", "compute_record_book_id =? AND compute_record_chapter =?",
                new String[]{String.valueOf(bookId), String.valueOf(chapterIndex)});
        ContentValues cv = new ContentValues();
        for (EpubPage page : pages) {
            // One ContentValues is reused; clearing it keeps each insert to exactly these four
            // columns.
            cv.clear();
            cv.put("compute_record_book_id", bookId);
            cv.put("compute_record_chapter", chapterIndex);
            cv.put("compute_record_page", page.index);
            cv.put("compute_record_content", page.content);
            cb.insert("epubx_compute_record", null, cv);
        }
    }

    /**
     * Rewrites the content of one existing page row picked by book, chapter and page index;
     * nothing is inserted when that row is missing.
     */
    public void saveEpubPage(CourseContext cb, int bookId, EpubPage page, int chapterIndex) {
        ContentValues cv = new ContentValues();
        cv.put("compute_record_content", page.content);
        cb.update("epubx_compute_record", cv,
                "compute_record_book_id =? AND compute_record_chapter =? AND compute_record_page =?",
                new String[]{String.valueOf(bookId), String.valueOf(chapterIndex), String.valueOf(page.index)});
    }

    /**
     * Returns the stored resource path, or null when the book has no download_info row.
     */
    public String queryExisting(CourseContext cb, int bookId) {
        return queryDownloadColumn(cb, bookId, "download_resource_path");
    }

    public DownloadInfo queryDownloadInfo(CourseContext cb, int bookId) {
        return getDownloadInfo(cb, bookId);
    }

    /**
     * One column mapping shared by insert and update, so both write the same full set of
     * download_info columns.
     */
    private static ContentValues downloadInfoValues(DownloadInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("download_book_id", info.bookId);
        cv.put("download_page_count", info.fullCount);
        cv.put("download_trial_count", info.trialCount);
        cv.put("download_size", info.size);
        cv.put("download_width", info.width);
        cv.put("download_height", info.height);
        cv.put("download_bgm_id", info.bgmId);
        cv.put("download_bgm_start", info.bgmStart);
        cv.put("download_bgm_end", info.bgmEnd);
        cv.put("download_bgm_loop", info.bgmLoop);
        cv.put("download_page_bgm_loop", info.pageBgmLoop);
        cv.put("download_display", info.display);
        cv.put("download_menu_visible", info.menuVisible);
        cv.put("download_font_path", info.fontPath);
        cv.put("download_resource_path", info.resourcePath);
        cv.put("download_course_type", info.courseType);
        cv.put("download_update_time", info.updateTime);
        cv.put("download_key_file_name", info.keyaPath);
        cv.put("download_file_name", info.fileName);
        cv.put("download_trial_auth_name", info.trialAuthKeyaName);
        cv.put("download_pdf_mapping_name", info.pdfMappingName);
        cv.put("download_auth_key_url", info.authKeyUrl);
        cv.put("download_auth_file_name", info.authMappingName);
        cv.put("download_orientation", info.orientation);
        cv.put("download_type_setting", info.typeSetting);
        cv.put("download_page_show_type", info.pageShowType);
        cv.put("download_ppt_page_show_type", info.pptPageShowType);
        cv.put("download_status", info.status);
        cv.put("download_auth_time", info.authTime);
        cv.put("download_question_font_size", info.questionFontSize);
        cv.put("download_pdf_download_active", info.pdfDownloadActive);
        cv.put("download_pdf_download_url", info.pdfDownloadUrl);
        cv.put("download_merge_name", info.mergeName);
        return cv;
    }

    public void insertDownloadInfo(CourseContext cb, DownloadInfo info) {
        cb.insert("download_info", null, downloadInfoValues(info));
    }

    /**
     * Overwrites the row whose download_book_id equals info.bookId with every column from
     * downloadInfoValues, the id included.
     */
    public void updateDownloadInfo(CourseContext cb, DownloadInfo info) {
        cb.update("download_info", downloadInfoValues(info), "download_book_id =?",
                new String[]{String.valueOf(info.bookId)});
    }

    /**
     * The column name is joined into the where clause while only bookId is bound as an argument;
     * each caller passes a fixed column name.
     */
    private static void deleteByBook(CourseContext cb, String table, String column, int bookId) {
        cb.delete(table, column + " =?", new String[]{String.valueOf(bookId)});
    }

    public void deleteBgms(CourseContext cb, int bookId) {
        deleteByBook(cb, "book_page_bgm", "bgm_book_id", bookId);
    }

    /**
     * Appends one row per item without deleting; each item carries its own book id. deleteBgms
     * removes a book's rows when they are to be replaced.
     */
    public void insertBgms(CourseContext cb, ArrayList<BgmItem> items) {
        ContentValues cv = new ContentValues();
        for (BgmItem item : items) {
            cv.clear();
            cv.put("bgm_id", item.bgmId);
            cv.put("bgm_book_id", item.bookId);
            cv.put("bgm_media_id", item.mediaId);
            cv.put("bgm_start", item.start);
            cv.put("bgm_end", item.end);
            cv.put("bgm_book_page", item.page);
            cb.insert("book_page_bgm", null, cv);
        }
    }

    public void deleteLinkSettings(CourseContext cb, int bookId) {
        deleteByBook(cb, "book_link_setting", "link_book_id", bookId);
    }

    /**
     * Appends one row per setting; deleteLinkSettings clears a book's settings beforehand when
     * replacing them.
     */
    public void insertLinkSettings(CourseContext cb, ArrayList<LinkSetting> items) {
        ContentValues cv = new ContentValues();
        for (LinkSetting item : items) {
            cv.clear();
            cv.put("link_book_id", item.bookId);
            cv.put("link_type", item.type);
            cv.put("link_display", item.display);
            cv.put("link_border_color", item.borderColor);
            cv.put("link_fill_color", item.fillColor);
            cv.put("link_border_opacity", item.borderOpacity);
            cv.put("link_fill_opacity", item.fillOpacity);
            cv.put("link_blink", item.blink);
            cb.insert("book_link_setting", null, cv);
        }
    }

    public void deleteMenus(CourseContext cb, int bookId) {
        deleteByBook(cb, "book_menu", "menu_book_id", bookId);
    }

    /**
     * Appends one row per menu entry with its level, page, order and value; deleteMenus clears a
     * book's entries first when replacing them.
     */
    public void insertMenus(CourseContext cb, ArrayList<BookMenu> items) {
        ContentValues cv = new ContentValues();
        for (BookMenu item : items) {
            cv.clear();
            cv.put("menu_book_id", item.bookId);
            cv.put("menu_level", item.level);
            cv.put("menu_page", item.page);
            cv.put("menu_order", item.order);
            cv.put("menu_value", item.value);
            cb.insert("book_menu", null, cv);
        }
    }

    public void deleteLinks(CourseContext cb, int bookId) {
        deleteByBook(cb, "book_link", "link_book_id", bookId);
    }

    /**
     * Appends one row per link with its position, size, display and event fields; deleteLinks
     * clears the book_link rows of a book beforehand when replacing them.
     */
    public void insertLinks(CourseContext cb, ArrayList<PageLink> links) {
        ContentValues cv = new ContentValues();
        for (PageLink link : links) {
            cv.clear();
            cv.put("link_book_id", link.bookId);
            cv.put("link_id", link.linkId);
            cv.put("link_page", link.page);
            cv.put("link_x", link.x);
            cv.put("link_y", link.y);
            cv.put("link_w", link.width);
            cv.put("link_h", link.height);
            cv.put("link_image_show_icon", link.imageShowIcon);
            cv.put("link_show_type", link.showType);
            cv.put("link_event_type", link.eventType);
            cv.put("link_show_value", link.showValue);
            cv.put("link_event_value", link.eventValue);
            cv.put("link_font_color", link.fontColor);
            cv.put("link_font_size", link.fontSize);
            cv.put("link_active_font_color", link.activeFontColor);
            cv.put("link_active_font_size", link.activeFontSize);
            cv.put("link_order", link.order);
            cb.insert("book_link", null, cv);
        }
    }

    public void deleteMedia(CourseContext cb, int bookId) {
        deleteByBook(cb, "media_list", "media_book_id", bookId);
    }

    /**
     * media_url is taken from the item's file field and media_subtitle_url from its subtitle
     * field.
     */
    public void insertMedia(CourseContext cb, ArrayList<MediaItem> items) {
        ContentValues cv = new ContentValues();
        for (MediaItem item : items) {
            cv.clear();
            cv.put("media_id", item.id);
            cv.put("media_type", item.type);
            cv.put("media_url", item.file);
            cv.put("media_file_size", item.size);
            cv.put("media_book_id", item.bookId);
            cv.put("media_subtitle_url", item.subtitle);
            cv.put("media_file_state", item.state);
            cb.insert("media_list", null, cv);
        }
    }

    /**
     * Keeps one book_info row per book by deleting before inserting. The update time stored here
     * is what isUpdated compares with the download record's update time.
     */
    public void updateBook(CourseContext cb, Book book) {
        deleteByBook(cb, "book_info", "book_id", book.id);
        ContentValues cv = new ContentValues();
        cv.put("book_id", book.id);
        cv.put("book_update_time", book.updateTime);
        cv.put("book_page_count", book.pageCount);
        cv.put("book_identifier", book.identifier);
        cb.insert("book_info", null, cv);
    }

    public DownloadInfo findDownloadInfo(CourseContext cb, int bookId) {
        return getDownloadInfo(cb, bookId);
    }

    /**
     * Only book id, file type and path are set; the other DownloadItem fields keep the values new
     * DownloadItem() gives them.
     */
    private static DownloadItem newItem(int bookId, int fileType, String path) {
        DownloadItem item = new DownloadItem();
        item.bookId = bookId;
        item.fileType = fileType;
        item.path = path;
        return item;
    }

    /**
     * Lists the files to fetch for a book from its download_info row, which must exist since
     * getDownloadInfo returns null otherwise. The list holds the resource path with type 11, the
     * file name with type -1 when full is true, the font path with type 1 unless it ends in a
     * slash, the keyaPath with type 15, and last a type 12 entry whose index carries pageCount.
     */
    public ArrayList<DownloadItem> findPagedItems(CourseContext cb, int bookId, int pageCount, int category, boolean full) {
        DownloadInfo info = getDownloadInfo(cb, bookId);
        ArrayList<DownloadItem> items = new ArrayList<>();
        items.add(newItem(bookId, 11, info.resourcePath));
        if (full) {
            items.add(newItem(bookId, -1, info.fileName));
        }
        // A font path ending in "/", such as "fonts/", ends in a directory rather than a file
        // name, so it is left out.
        if (!info.fontPath.endsWith("/")) {
            items.add(newItem(bookId, 1, info.fontPath));
        }
        items.add(newItem(bookId, 15, info.keyaPath));
        DownloadItem pages = newItem(bookId, 12, info.fileName);
        pages.index = pageCount;
        items.add(pages);
        return items;
    }

    /**
     * Shared file_info query: callers supply the where clause and args bind its placeholders in
     * order. Rows come sorted by lesson and then position, and each becomes a DownloadItem holding
     * every file_info column except status.
     */
    private ArrayList<DownloadItem> findItems(CourseContext cb, String where, String... args) {
        ArrayList<DownloadItem> items = new ArrayList<>();
        Cursor c = cb.query("file_info", null, where, args, null, null, "file_lesson_id, file_position");
        while (c != null && c.moveToNext()) {
            DownloadItem item = newItem(c.getInt(c.getColumnIndex("file_book_id")), c.getInt(c.getColumnIndex("file_type")),
                    c.getString(c.getColumnIndex("file_path")));
            item.lessonId = c.getInt(c.getColumnIndex("file_lesson_id"));
            item.position = c.getInt(c.getColumnIndex("file_position"));
            item.size = c.getLong(c.getColumnIndex("file_size"));
            item.index = c.getInt(c.getColumnIndex("file_index"));
            item.resourceId = c.getString(c.getColumnIndex("file_resource_id"));
            item.subType = c.getInt(c.getColumnIndex("file_sub_type"));
            items.add(item);
        }
        cb.closeCursor(c);
        return items;
    }

    /**
     * Returns two entries: the resource path with type 11, then either the full file name with
     * type 101 or, when full is false, the trial auth name from getKeyFileName with type 102,
     * which takes a second query.
     */
    public ArrayList<DownloadItem> findAllItems(CourseContext cb, int bookId, boolean full) {
        DownloadInfo info = getDownloadInfo(cb, bookId);
        ArrayList<DownloadItem> items = new ArrayList<>();
        items.add(newItem(bookId, 11, info.resourcePath));
        items.add(newItem(bookId, full ? 101 : 102, full ? info.fileName : getKeyFileName(cb, bookId)));
        return items;
    }

    /**
     * Matches files whose status is not 3 and whose lesson id is at or below page, so page 5 takes
     * in lessons 1 through 5 alike.
     */
    public ArrayList<DownloadItem> findItemsFromPage(CourseContext cb, int bookId, int category, int page) {
        return findItems(cb, "file_book_id =? AND file_lesson_id <=? AND file_status <> 3", String.valueOf(bookId),
                String.valueOf(page));
    }

    public ArrayList<DownloadItem> findLessonItems(CourseContext cb, int bookId, int lessonId) {
        return findItems(cb, "file_book_id =? AND file_lesson_id =? AND file_status <> 3", String.valueOf(bookId),
                String.valueOf(lessonId));
    }

    public ArrayList<DownloadItem> findPositionItems(CourseContext cb, int bookId, int position) {
        return findItems(cb, "file_book_id =? AND file_position =? AND file_status <> 3", String.valueOf(bookId),
                String.valueOf(position));
    }

    /**
     * Files with status other than 3 for the listed lessons; findRemainingItems uses NOT IN over
     * the same list, so the two calls split those files without overlap. For [2, 3] the clause
     * reads IN (2,3).
     */
    public ArrayList<DownloadItem> findPriorityItems(CourseContext cb, int bookId, ArrayList<Integer> lessonIds) {
        return findItems(cb, "file_book_id =? AND file_status <> 3 AND file_lesson_id IN ("
                + TextUtils.join(",", lessonIds) + ")", String.valueOf(bookId));
    }

    public ArrayList<DownloadItem> findRemainingItems(CourseContext cb, int bookId, ArrayList<Integer> lessonIds) {
        return findItems(cb, "file_book_id =? AND file_status <> 3 AND file_lesson_id NOT IN ("
                + TextUtils.join(",", lessonIds) + ")", String.valueOf(bookId));
    }

    /**
     * Returns the first column of the first result row as a long, or 0 when the query yields no
     * row.
     */
    private long queryLong(CourseContext cb, String sql, int bookId) {
        long value = 0;
        Cursor c = cb.rawQuery(sql, new String[]{String.valueOf(bookId)});
        if (c != null && c.moveToNext()) {
            value = c.getLong(0);
        }
        cb.closeCursor(c);
        return value;
    }

    /**
     * Runs two queries, with %s replaced by MIN and then by MAX, and returns the lowest and
     * highest lesson id among the book's file_info rows, each narrowed to int.
     */
    public int[] findPageRange(CourseContext cb, int bookId) {
        String sql = "SELECT %s(file_lesson_id) FROM file_info WHERE file_book_id =?";
        return new int[]{(int) queryLong(cb, String.format(sql, "MIN"), bookId), (int) queryLong(cb, String.format(sql, "MAX"), bookId)};
    }

    /**
     * True once at least one of the book's files has status 3, the status that save writes.
     */
    public boolean hasItems(CourseContext cb, int bookId) {
        return queryLong(cb, "SELECT COUNT(*) FROM file_info WHERE file_book_id =? AND file_status = 3", bookId) > 0;
    }

    /**
     * Counts download records whose book_info row, written by updateBook, has a later update time
     * than the one stored in download_info, so true means the book changed after its download was
     * recorded. Without a matching book_info row the join yields nothing and the result is false.
     */
    public boolean isUpdated(CourseContext cb, int bookId) {
        return queryLong(cb, "SELECT COUNT(*) FROM download_info d JOIN book_info b ON b.book_id = d.download_book_id "
                + "WHERE d.download_book_id =? AND b.book_update_time > d.download_update_time", bookId) > 0;
    }

    /**
     * The stored download_size, or 0 when there is no download_info row.
     */
    public long getTotalSize(CourseContext cb, int bookId) {
        return queryLong(cb, "SELECT download_size FROM download_info WHERE download_book_id =?", bookId);
    }

    public long getBookSize(CourseContext cb, int bookId) {
        return getTotalSize(cb, bookId);
    }

    /**
     * Sums file_size over the book's files with status 3.
     */
    public long getCompletedSize(CourseContext cb, int bookId) {
        return queryLong(cb, "SELECT SUM(file_size) FROM file_info WHERE file_book_id =? AND file_status = 3", bookId);
    }

    public long getBookDone(CourseContext cb, int bookId) {
        return getCompletedSize(cb, bookId);
    }

    /**
     * Stores the item through saveLessonItem with status fixed at 3, replacing any file_info row
     * with the same book, file type and lesson.
     */
    public void save(CourseContext cb, DownloadItem item) {
        saveLessonItem(cb, new ContentValues(), new LessonItem(item.bookId, item.fileType, item.lessonId, item.position,
                item.size, item.path, 3, item.index, item.resourceId, item.subType));
    }

    public void saveItem(CourseContext cb, DownloadItem item) {
        save(cb, item);
    }

    /**
     * Writes only download_auth_time; the other columns of the row keep their values.
     */
    public void saveAuthTime(CourseContext cb, int bookId, long time) {
        ContentValues cv = new ContentValues();
        cv.put("download_auth_time", time);
        cb.update("download_info", cv, "download_book_id =?", new String[]{String.valueOf(bookId)});
    }
}
