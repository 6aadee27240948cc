/*
 * Stores course lessons in the lesson_info table and turns them back into HlsUrlBuilder objects.
 * From those rows it also derives LessonItem entries, which are saved through ResourceDao. Rows
 * with lesson_course_type 9999 form a separate group: getRecordLessons reads only them, and
 * saveCourseLessons replaces them only when given a record list. Writes go through
 * fillLessonValues, which skips fields holding -1 or empty text; reads go through readLessons,
 * which attaches each lesson's study record. After a course save, the lesson count is stored for
 * the current member and a LessonsChangedEvent is posted.
 */
package com.bravano.vvportal.database.dao3;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.model.LessonItem;
import com.bravano.vvportal.event.LessonsChangedEvent;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;
import com.bravano.vvportal.record.BookRecordUtil;
import com.bravano.vvportal.record.RecordDatabase;
import com.bravano.vvportal.record.StudyRecord;
import com.bravano.vvportal.cache.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LessonDao {

    /**
     * Builds a LessonItem with the fixed arguments set to 0 and lessonNo passed in two positions.
     * Callers give size 0 for image and subtitle items and pass the real size only for the media
     * file.
     */
    private static LessonItem createLessonItem(int courseId, int fileType, int lessonNo, long size, String fileName, String videoId, int eVideoServiceId) {
        return new LessonItem(courseId, fileType, lessonNo, 0, size, fileName, 0, lessonNo, videoId, eVideoServiceId);
    }

    /**
     * Reads every lesson_info row of the course, type 9999 rows included, and maps them with
     * readLessons in non-record mode so that progress, year and month are filled. The list then
     * goes to HlsUrlBuilder.prepareLessons with courseType and isRecord before it is returned. One
     * Calendar is shared by all rows.
     */
    public static List<HlsUrlBuilder> loadLessons(CourseContext cb, int courseId, int courseType, boolean isRecord) {
        Calendar calendar = Calendar.getInstance();
        ArrayList<HlsUrlBuilder> lessons = new ArrayList<>();

        Cursor c = cb.query("lesson_info", null, "lesson_course_id =?", new String[]{String.valueOf(courseId)}, null, null, null);

        if (c != null) {
            readLessons(c, lessons, courseId, false, calendar);
        }

        cb.closeCursor(c);
        HlsUrlBuilder.prepareLessons(lessons, courseType, isRecord);
        return lessons;
    }

    /**
     * Appends zero to three items for one lesson, in the order image, subtitle, media file.
     * Nothing is added when fileUrl is empty or the course type is neither 2 nor 3. Example: type
     * 3 with hasSubTitle 1 and both image and subtitle URLs set gives types 19, 25 and 22, while
     * type 2 with hasSubTitle 0 gives only 21.
     */
    private static void addLessonItems(int courseId, int lessonNo, int hasSubTitle, int courseType,
                                       long size,
                                       String fileUrl, String subTitleUrl,
                                       int eVideoServiceId, String eVideoId, String videoImageUrl,
                                       List<LessonItem> lessonItemList) {
        if (TextUtils.isEmpty(fileUrl)) return;

        // -1 marks a type as not chosen, and the checks at the end add an item only for types that
        // were set.
        int imageFileType = -1;
        int subtitleFileType = -1;
        int fileType = -1;

        // course types 2 and 3 each map to their own image, subtitle and media file types
        if (courseType == 2) {
            if (hasSubTitle == 1) {
                if (!TextUtils.isEmpty(subTitleUrl)) {
                    subtitleFileType = 20;
                }
            }
        } else if (courseType == 3) {
            if (!TextUtils.isEmpty(videoImageUrl)) {
                imageFileType = 19;
            }
            if (hasSubTitle == 1) {
                if (!TextUtils.isEmpty(subTitleUrl)) {
                    subtitleFileType = 25;
                }
            }
        }

        if (courseType == 2) {
            fileType = 21;
        } else if (courseType == 3) {
            fileType = 22;
        }

        if (imageFileType != -1) {
            lessonItemList.add(createLessonItem(courseId, imageFileType,
                    lessonNo, 0, videoImageUrl, eVideoId, eVideoServiceId));
        }

        if (subtitleFileType != -1) {
            lessonItemList.add(createLessonItem(courseId, subtitleFileType,
                    lessonNo, 0, subTitleUrl, eVideoId, eVideoServiceId));
        }

        if (fileType != -1) {
            lessonItemList.add(createLessonItem(courseId, fileType,
                    lessonNo, size, fileUrl, eVideoId, eVideoServiceId));
        }
    }

    /**
     * Turns a lesson into column values, leaving out every numeric field equal to -1 and every
     * empty text field. An update therefore keeps the stored value of a skipped column, and an
     * insert leaves it at its default.
     */
    private static void fillLessonValues(ContentValues cv, HlsUrlBuilder lesson) {
        // The caller reuses one ContentValues across lessons; clearing it stops the previous
        // lesson's columns from being written into this row when the current lesson skips them.
        cv.clear();

        if (lesson.lessonId != -1) {
            cv.put("lesson_id", lesson.lessonId);
        }

        if (lesson.courseId != -1) {
            cv.put("lesson_course_id", lesson.courseId);
        }

        if (lesson.courseType != -1) {
            cv.put("lesson_course_type", lesson.courseType);
        }

        if (lesson.createTime != -1) {
            cv.put("lesson_create_time", lesson.createTime);
        }

        if (lesson.webId != -1) {
            cv.put("lesson_web_id", lesson.webId);
        }

        if (lesson.webServiceId != -1) {
            cv.put("lesson_web_service_id", lesson.webServiceId);
        }

        if (lesson.webServiceType != -1) {
            cv.put("lesson_web_service_type", lesson.webServiceType);
        }

        if (!TextUtils.isEmpty(lesson.webServiceTitle)) {
            cv.put("lesson_web_service_title", lesson.webServiceTitle);
        }

        if (!TextUtils.isEmpty(lesson.webServiceUrl)) {
            cv.put("lesson_web_service_url", lesson.webServiceUrl);
        }

        if (!TextUtils.isEmpty(lesson.name)) {
            cv.put("lesson_name", lesson.name);
        }

        if (!TextUtils.isEmpty(lesson.fileUrl)) {
            cv.put("lesson_file_url", lesson.fileUrl);
        }

        if (!TextUtils.isEmpty(lesson.videoImageUrl)) {
            cv.put("lesson_video_image_url", lesson.videoImageUrl);
        }

        if (!TextUtils.isEmpty(lesson.subtitleUrl)) {
            cv.put("lesson_subtitle_url", lesson.subtitleUrl);
        }

        if (!TextUtils.isEmpty(lesson.eVideoId)) {
            cv.put("lesson_e_video_id", lesson.eVideoId);
        }

        if (lesson.lessonNo != -1) {
            cv.put("lesson_no", lesson.lessonNo);
        }

        if (lesson.eVideoServiceId != -1) {
            cv.put("lesson_e_video_service_id", lesson.eVideoServiceId);
        }

        if (lesson.hasSubtitle != -1) {
            cv.put("lesson_has_subtitle", lesson.hasSubtitle);
        }

        if (lesson.duration != -1) {
            cv.put("lesson_duration", lesson.duration);
        }

        if (lesson.size != -1) {
            cv.put("lesson_size", lesson.size);
        }

        // Written on every insert and every update, so upserting an existing lesson resets its
        // stored download progress to 0.
        cv.put("lesson_file_download_progress", 0);

        if (lesson.fileStatus != -1) {
            cv.put("lesson_file_status", lesson.fileStatus);
        }

        if (lesson.width != -1) {
            cv.put("lesson_width", lesson.width);
        }

        if (lesson.height != -1) {
            cv.put("lesson_height", lesson.height);
        }

        if (lesson.subBookId != -1) {
            cv.put("lesson_sub_book_id", lesson.subBookId);
        }

        if (!TextUtils.isEmpty(lesson.subBookIdentifier)) {
            cv.put("lesson_sub_book_identifier", lesson.subBookIdentifier);
        }

        // These four columns skip the -1 and empty checks: a null string is stored as NULL, and
        // trialLessonNo is stored as it is, -1 included.
        cv.put("lesson_trial_lesson_no", lesson.trialLessonNo);
        cv.put("lesson_node_name", lesson.nodeName);

        if (lesson.nodeId != -1) {
            cv.put("lesson_node_id", lesson.nodeId);
        }

        cv.put("lesson_icon", lesson.icon);
        cv.put("lesson_node_cover", lesson.nodeCover);
    }

    /**
     * Maps each remaining cursor row to an HlsUrlBuilder and appends it to lessons. In record mode
     * the calendar is never touched, which is why getRecordLessons can pass null, and progress,
     * year and month all stay 0.
     */
    private static void readLessons(Cursor c, ArrayList<HlsUrlBuilder> lessons, int courseId, boolean isRecord, Calendar calendar) {
        while (c.moveToNext()) {

            int lessonId = c.getInt(c.getColumnIndex("lesson_id"));
            int courseType = c.getInt(c.getColumnIndex("lesson_course_type"));
            int lessonNo = c.getInt(c.getColumnIndex("lesson_no"));

            String name = c.getString(c.getColumnIndex("lesson_name"));

            // The name is passed through StringUtils.convert only when StringUtils.needsConversion
            // returns true.
            if (StringUtils.needsConversion(name)) {
                name = StringUtils.convert(name);
            }

            String fileUrl = c.getString(c.getColumnIndex("lesson_file_url"));
            String subtitleUrl = c.getString(c.getColumnIndex("lesson_subtitle_url"));
            int hasSubtitle = c.getInt(c.getColumnIndex("lesson_has_subtitle"));
            int duration = c.getInt(c.getColumnIndex("lesson_duration"));
            long size = c.getLong(c.getColumnIndex("lesson_size"));
            int downloadProgress = c.getInt(c.getColumnIndex("lesson_file_download_progress"));
            int fileStatus = c.getInt(c.getColumnIndex("lesson_file_status"));
            int width = c.getInt(c.getColumnIndex("lesson_width"));
            int height = c.getInt(c.getColumnIndex("lesson_height"));
            int eVideoServiceId = c.getInt(c.getColumnIndex("lesson_e_video_service_id"));
            String eVideoId = c.getString(c.getColumnIndex("lesson_e_video_id"));
            String videoImageUrl = c.getString(c.getColumnIndex("lesson_video_image_url"));
            long createTime = c.getLong(c.getColumnIndex("lesson_create_time"));
            int webId = c.getInt(c.getColumnIndex("lesson_web_id"));
            int webServiceId = c.getInt(c.getColumnIndex("lesson_web_service_id"));
            int webServiceType = c.getInt(c.getColumnIndex("lesson_web_service_type"));
            String webServiceTitle = c.getString(c.getColumnIndex("lesson_web_service_title"));
            String webServiceUrl = c.getString(c.getColumnIndex("lesson_web_service_url"));

            String subBookIdentifier = c.getString(c.getColumnIndex("lesson_sub_book_identifier"));
            int trialLessonNo = c.getInt(c.getColumnIndex("lesson_trial_lesson_no"));
            int subBookId = c.getInt(c.getColumnIndex("lesson_sub_book_id"));

            String nodeName = c.getString(c.getColumnIndex("lesson_node_name"));
            int nodeId = c.getInt(c.getColumnIndex("lesson_node_id"));
            String icon = c.getString(c.getColumnIndex("lesson_icon"));
            String nodeCover = c.getString(c.getColumnIndex("lesson_node_cover"));

            // Looked up by course and lesson id; the record, possibly null, is also attached to
            // the lesson after it is built.
            StudyRecord studyRecord = BookRecordUtil.getRecord(courseId, lessonId);

            int currentProgress = 0;

            // Progress carries over only from an unfinished record: 30 of 100 gives 30, while 100
            // of 100 gives 0, as does a missing record. The cast truncates the value to int.
            if (!isRecord && studyRecord != null) {
                if (studyRecord.progress != studyRecord.total) {
                    currentProgress = (int) studyRecord.progress;
                }
            }

            int year = 0;
            int month = 0;
            if (!isRecord) {
                // create time is stored in seconds
                Date dateTime = new Date(createTime * 1000);
                // A createTime of 90 becomes 90,000 ms before the calendar splits it;
                // Calendar.MONTH counts from 0.
                calendar.setTime(dateTime);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
            }

            HlsUrlBuilder lesson = new HlsUrlBuilder(lessonId, courseId, courseType,
                    lessonNo, name, fileUrl, subtitleUrl,
                    hasSubtitle, duration, size,
                    downloadProgress, fileStatus, currentProgress,
                    0, width, height,
                    eVideoServiceId, eVideoId, videoImageUrl,
                    createTime, webId, webServiceId, webServiceType,
                    webServiceTitle, webServiceUrl, year, month,
                    subBookId, subBookIdentifier, trialLessonNo,
                    nodeName, nodeId, icon,
                    nodeCover);

            lesson.studyRecord = studyRecord;

            lessons.add(lesson);
        }
    }

    /**
     * Called by saveCourseLessons inside its transaction, before the new rows are inserted.
     */
    private static void deleteLessonsByCourse(CourseContext cb, int courseId) {
        // lessons with course type 9999 are kept apart and not deleted here
        String where = "lesson_course_id =? AND lesson_course_type <>?";
        String[] whereCondition = new String[]{String.valueOf(courseId), String.valueOf(9999)};
        cb.delete("lesson_info", where, whereCondition);
    }

    /**
     * Replaces the course's lessons in one transaction. Ordinary rows are deleted and the given
     * lessons inserted. Record rows are replaced only when recordLessonList is non-null, so
     * passing null keeps them. lessons must not be null, since isEmpty is called on it.
     */
    public static void saveCourseLessons(CourseContext cb, int courseId, List<HlsUrlBuilder> lessons, List<HlsUrlBuilder> recordLessonList) {

        cb.beginTransaction();

        deleteLessonsByCourse(cb, courseId);

        if (!lessons.isEmpty()) insertLessons(cb, lessons);

        if (recordLessonList != null) {
            deleteRecordLessons(cb, courseId);
            insertLessons(cb, recordLessonList);
        }

        cb.setTransactionSuccessful();

        cb.endTransaction();

        // The count is taken after the commit, over all rows of the course, record rows included.
        // It stays -1 only when no cursor comes back, and then neither the stored count nor the
        // event is updated.
        Cursor cursor = cb.query("lesson_info", new String[]{"lesson_course_id"}, "lesson_course_id =?", new String[]{String.valueOf(courseId)}, null, null, null);
        int count = -1;
        if (cursor != null) {
            count = cursor.getCount();
        }
        cb.closeCursor(cursor);

        if (count != -1) {
            RecordDatabase.getInstance(BaseApplication.instance).lessonCountDao().updateLessonCount(count, BaseApplication.instance.getCurrentMember().id, courseId);
            EventBus.getDefault().post(new LessonsChangedEvent());
        }
    }

    /**
     * Upserts the book's lessons, then rebuilds file entries with the book id used as the course
     * id. The rebuild therefore reads the rows just written only if they carry that id as
     * lesson_course_id.
     */
    public static void upsertBookLessons(CourseContext cb, Book book) {
        upsertLessons(cb, book.mediaList);
        rebuildLessonFiles(cb, book.id);
    }

    /**
     * Plain inserts with no check for existing ids; null or empty input does nothing. No
     * transaction is opened here, so grouping the writes is left to the caller, as
     * saveCourseLessons does.
     */
    public static void insertLessons(CourseContext cb, List<HlsUrlBuilder> lessons) {

        if (lessons == null || lessons.isEmpty()) return;

        ContentValues cv = new ContentValues();
        for (int i = 0, size = lessons.size(); i < size; i++) {
            HlsUrlBuilder lesson = lessons.get(i);
            fillLessonValues(cv, lesson);
            cb.insert("lesson_info", "lesson_id", cv);
        }
    }

    /**
     * Clears only the course's type 9999 rows, ahead of inserting the new record list.
     */
    private static void deleteRecordLessons(CourseContext cb, int courseId) {

        String where = "lesson_course_id =? AND lesson_course_type =?";
        String[] whereCondition = new String[]{String.valueOf(courseId), String.valueOf(9999)};

        cb.delete("lesson_info", where, whereCondition);
    }

    /**
     * Fetches ids from ResourceDao.getIdList once before the loop, then updates each lesson whose
     * id is in that list and inserts the rest. Ids inserted during the loop are not added to the
     * list, so two lessons sharing a new id both take the insert branch. contains compares the
     * boxed lessonId by value.
     */
    private static void upsertLessons(CourseContext cb, List<HlsUrlBuilder> lessons) {
        if (lessons == null || lessons.isEmpty()) return;

        ArrayList<Integer> lessonIdList = ResourceDao.getIdList(cb, "lesson_info", "lesson_id");

        ContentValues cv = new ContentValues();
        for (int i = 0, size = lessons.size(); i < size; i++) {
            HlsUrlBuilder lesson = lessons.get(i);

            fillLessonValues(cv, lesson);

            if (lessonIdList.contains(lesson.lessonId)) {
                String where = "lesson_id =?";
                String[] whereCondition = new String[]{String.valueOf(lesson.lessonId)};
                cb.update("lesson_info", cv, where, whereCondition);
            } else {
                cb.insert("lesson_info", "lesson_id", cv);
            }
        }
    }

    /**
     * Returns only type 9999 rows, read in record mode, so progress, year and month stay 0 and no
     * calendar is needed. The list is empty when there are none.
     */
    public static List<HlsUrlBuilder> getRecordLessons(CourseContext cb, int courseId) {
        ArrayList<HlsUrlBuilder> lessons = new ArrayList<>();

        String where = "lesson_course_id =? AND lesson_course_type =?";
        String[] whereCondition = new String[]{String.valueOf(courseId), String.valueOf(9999)};

        Cursor c = cb.query("lesson_info", null, where, whereCondition, null, null, null);

        if (c != null) {
            readLessons(c, lessons, courseId, true, null);
        }

        cb.closeCursor(c);
        return lessons;
    }

    /**
     * Gathers the media lists of all books, skipping null or empty ones, and upserts them in one
     * pass, so the id list is read once for all books. Unlike upsertBookLessons, this does not
     * rebuild lesson files; bookList must not be null.
     */
    public static void saveAllCourseLessons(CourseContext cb, List<Book> bookList) {

        List<HlsUrlBuilder> mediaList = new ArrayList<>();

        for (Book book : bookList) {
            if (book.mediaList != null && !book.mediaList.isEmpty()) {
                mediaList.addAll(book.mediaList);
            }
        }

        upsertLessons(cb, mediaList);
    }

    /**
     * Regenerates LessonItem entries from the course's stored lesson columns: each row goes
     * through addLessonItems, then every item is saved with ResourceDao.saveLessonItem.
     */
    static void rebuildLessonFiles(CourseContext cb, int courseId) {
        String where = "lesson_course_id =?";
        String[] whereCondition = new String[]{String.valueOf(courseId)};
        String[] fieldsLessonUrl = new String[]{
                "lesson_no",
                "lesson_size",
                "lesson_file_url",
                "lesson_subtitle_url",
                "lesson_has_subtitle",
                "lesson_course_type",
                "lesson_e_video_service_id",
                "lesson_e_video_id",
                "lesson_video_image_url"
        };

        Cursor cursor = cb.query("lesson_info", fieldsLessonUrl, where, whereCondition, null, null, null);

        if (cursor != null) {

            List<LessonItem> lessonItemList = new ArrayList<>();
            while (cursor.moveToNext()) {

                int lessonNo = cursor.getInt(cursor.getColumnIndex("lesson_no"));
                int hasSubtitle = cursor.getInt(cursor.getColumnIndex("lesson_has_subtitle"));
                int courseType = cursor.getInt(cursor.getColumnIndex("lesson_course_type"));

                int eVideoServiceId = cursor.getInt(cursor.getColumnIndex("lesson_e_video_service_id"));
                String eVideoId = cursor.getString(cursor.getColumnIndex("lesson_e_video_id"));

                long size = cursor.getLong(cursor.getColumnIndex("lesson_size"));
                String fileUrl = cursor.getString(cursor.getColumnIndex("lesson_file_url"));
                String subTitleUrl = cursor.getString(cursor.getColumnIndex("lesson_subtitle_url"));
                String videoImageUrl = cursor.getString(cursor.getColumnIndex("lesson_video_image_url"));

                addLessonItems(courseId, lessonNo, hasSubtitle, courseType, size, fileUrl, subTitleUrl, eVideoServiceId, eVideoId, videoImageUrl, lessonItemList);
            }

            // The cursor is closed before the transaction begins, so all reading is finished
            // before any write starts.
            cb.closeCursor(cursor);

            // One ContentValues is handed to every saveLessonItem call. The finally block ends the
            // transaction even when a save throws, and in that case the transaction was never
            // marked successful.
            ContentValues cv = new ContentValues();
            cb.beginTransaction();
            try {

                for (LessonItem lessonItem : lessonItemList) {
                    ResourceDao.getInstance().saveLessonItem(cb, cv, lessonItem);
                }

                cb.setTransactionSuccessful();
            } finally {
                cb.endTransaction();
            }
        }
    }
}
