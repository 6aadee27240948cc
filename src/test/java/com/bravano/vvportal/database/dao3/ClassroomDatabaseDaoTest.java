/*
 * Checks the classroom database DAOs against the `CourseContext` that `setUp` opens from
 * `ClassroomDatabaseHolder` and `tearDown` closes. `setUp` also empties the record database, which
 * holds lesson counts and study records, so those do not carry over between tests. The tests cover
 * saving and loading lessons with their study records, keeping record lessons apart from course
 * lessons, rebuilding download file rows, course templates and book and course settings, and
 * deleting per-book data.
 */
package com.bravano.vvportal.database.dao3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.DbThread;
import com.bravano.vvportal.coursecard.bean.CourseTemplate;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.model.BookExpand;
import com.bravano.vvportal.database.model.CourseExpand;
import com.bravano.vvportal.login.session.Member;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;
import com.bravano.vvportal.record.RecordDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassroomDatabaseDaoTest {

    private CourseContext cb;

    @Before
    public void setUp() throws Exception {
        cb = ClassroomDatabaseHolder.getInstance().openDatabase();
        // The record database is separate from the classroom database, so it needs its own wipe.
        DbThread.run(RecordDatabase.getInstance(BaseApplication.instance)::clearAllTables);
    }

    @After
    public void tearDown() {
        ClassroomDatabaseHolder.getInstance().closeDatabase();
    }

    /**
     * All lessons belong to course 50. The subtitle flag is 1 only when a subtitle url is given.
     * The "&amp;" in the name lets the load test check that the entity is unescaped.
     */
    private static HlsUrlBuilder lesson(int lessonId, int lessonNo, int courseType, String subtitleUrl, String imageUrl) {
        return new HlsUrlBuilder(lessonId, 50, courseType, lessonNo, "Lesson &amp; " + lessonNo, "http://cdn/v" + lessonId,
                subtitleUrl, subtitleUrl == null ? 0 : 1, 60, 1000L * lessonId, 0, 0, 0, 0, 640, 360, 8, "ev" + lessonId,
                imageUrl, 1600000000L, -1, -1, -1, null, null, 0, 0, 0, "", 0, "", -1, "", "");
    }

    @Test
    public void courseLessonsAreSavedCountedAndLoadedWithTheirStudyRecords() throws Exception {
        // The lesson count is stored per member, so a member must be set before saving.
        BaseApplication.instance.member = new Member(7, 1, 0, 1, "reader", "t");
        RecordDatabase records = RecordDatabase.getInstance(BaseApplication.instance);

        DbThread.run(() -> {
            // Two course lessons of type 2 are saved along with one lesson of type 9999 in the
            // second list; the count read below is 3, so it includes both lists.
            LessonDao.saveCourseLessons(cb, 50, Arrays.asList(lesson(2, 2, 2, null, null), lesson(1, 1, 2, null, null)),
                    Collections.singletonList(lesson(9, 1, 9999, null, null)));
            records.getOpenHelper().getWritableDatabase().execSQL(
                    "INSERT INTO study_record (courseId, lessonId, progress, total) VALUES (50, 2, 30, 100)");
        });
        Cursor count = DbThread.call(() -> records.query("SELECT lessonCount FROM lesson_count WHERE memberId = 7 AND courseId = 50", null));
        count.moveToFirst();
        assertEquals(3, count.getInt(0));
        count.close();

        // Lessons come back as 1 then 2, although they were saved as 2 then 1. The name is
        // unescaped to "Lesson & 1".
        List<HlsUrlBuilder> lessons = DbThread.call(() -> LessonDao.loadLessons(cb, 50, 2, false));
        assertEquals(2, lessons.size());
        assertEquals(1, lessons.get(0).lessonId);
        assertEquals("Lesson & 1", lessons.get(0).name);
        assertNull(lessons.get(0).studyRecord);
        // Only lesson 2 has a study record, so its progress of 30 is attached and copied into
        // `currentProgress`, while lesson 1 has none.
        assertEquals(30, lessons.get(1).studyRecord.progress);
        assertEquals(30, lessons.get(1).currentProgress);
        // Passing true loads the lesson from the second list, lesson 9.
        assertEquals(9, DbThread.call(() -> LessonDao.loadLessons(cb, 50, 2, true)).get(0).lessonId);
    }

    @Test
    public void recordLessonsAreKeptApartFromTheCourseLessons() throws Exception {
        DbThread.run(() -> LessonDao.insertLessons(cb, Arrays.asList(lesson(1, 1, 2, null, null), lesson(9, 1, 9999, null, null))));
        BaseApplication.instance.member = new Member(7, 1, 0, 1, "reader", "t");

        // The second argument is null here, and record lesson 9 is still returned below, so a null
        // list leaves existing record lessons in place.
        DbThread.run(() -> LessonDao.saveCourseLessons(cb, 50, Collections.singletonList(lesson(3, 1, 2, null, null)), null));

        assertEquals(3, DbThread.call(() -> LessonDao.loadLessons(cb, 50, 2, false)).get(0).lessonId);
        List<HlsUrlBuilder> recordLessons = DbThread.call(() -> LessonDao.getRecordLessons(cb, 50));
        assertEquals(1, recordLessons.size());
        assertEquals(9, recordLessons.get(0).lessonId);
    }

    @Test
    public void lessonDownloadItemsAreRebuiltPerCourseType() {
        LessonDao.insertLessons(cb, Arrays.asList(lesson(1, 1, 2, "http://cdn/s1", "http://cdn/i1"),
                lesson(2, 2, 3, "http://cdn/s2", "http://cdn/i2")));

        LessonDao.rebuildLessonFiles(cb, 50);
        // Rebuilding twice still gives five rows, so a rebuild replaces the course's file rows
        // instead of appending to them.
        LessonDao.rebuildLessonFiles(cb, 50);

        Cursor c = cb.query("file_info", new String[]{"file_type", "file_path"}, "file_book_id =?", new String[]{"50"},
                null, null, "file_type");
        StringBuilder files = new StringBuilder();
        while (c.moveToNext()) {
            files.append(c.getInt(0)).append('=').append(c.getString(1)).append(' ');
        }
        cb.closeCursor(c);
        // Each course type turns its urls into rows with its own file types, as the expected
        // string shows. Lesson 1's image url produces no row.
        assertEquals("19=http://cdn/i2 20=http://cdn/s1 21=http://cdn/v1 22=http://cdn/v2 25=http://cdn/s2 ",
                files.toString());
    }

    @Test
    public void courseTemplatesBookKindAndCardSettingsAreSavedAndReadBack() {
        // The template whose fourth value is 0 is not returned. "A" comes back before "B" even
        // though it was saved last.
        CourseTemplateDao.saveCourseTemplates(cb, 50, Arrays.asList(
                new CourseTemplate(50, 2, "B", 2, 1, 1, "b"),
                new CourseTemplate(50, 3, "hidden", 0, 0, 1, "c"),
                new CourseTemplate(50, 1, "A", 1, 1, 2, "a")));
        List<CourseTemplate> templates = CourseTemplateDao.getCourseTemplates(cb, 50);
        assertEquals(2, templates.size());
        assertEquals("A", templates.get(0).templateName);
        assertEquals("b", templates.get(1).templateContent);

        BookExpandDao.getInstance().saveBookExpand(cb, new BookExpand(1, 12));
        // Saving a second expand for book 12 replaces the first, so kind 2 is read back, and book
        // 13 has none.
        BookExpandDao.getInstance().saveBookExpand(cb, new BookExpand(2, 12));
        assertEquals(2, BookExpandDao.getInstance().getBookExpand(cb, 12).bookKind);
        assertNull(BookExpandDao.getInstance().getBookExpand(cb, 13));

        CourseExpandDao.getInstance().saveCourseExpand(cb, new CourseExpand(50, 1, "#ffffff", 1, 0, 1));
        CourseExpand expand = CourseExpandDao.getInstance().getCourseExpand(cb, 50);
        assertEquals("#ffffff", expand.cardBgColor);
        assertEquals(1, expand.errFavStatus);

        insertBookRow("encrypt_media_info", "book_id", 12);
        insertBookRow("encrypt_media_info", "book_id", 13);
        // Only book 12's row is deleted; book 13's row remains.
        EncryptMediaInfoDao.getInstance().deleteEncryptMediaInfo(cb, 12);
        assertEquals(1, count("encrypt_media_info"));
    }

    @Test
    public void bookDataIsDeletedForOneBookOrForAll() {
        for (int bookId : new int[]{5, 6}) {
            insertBookRow("media_list", "media_book_id", bookId);
            insertBookRow("transcode_info", "book_id", bookId);
            insertBookRow("course_template", "course_id", bookId);
            insertBookRow("file_info", "file_book_id", bookId);
        }

        // Deleting book 5 leaves book 6's row in each table; deleting all tables afterwards
        // empties them.
        BookDataCleaner.deleteByBookId(cb, 5);
        assertEquals(1, count("media_list"));
        assertEquals(1, count("course_template"));
        assertEquals(1, count("file_info"));

        BookDataCleaner.deleteAllTables(cb);
        assertEquals(0, count("transcode_info"));
        assertEquals(0, count("file_info"));
    }

    /**
     * Inserts a row that sets only the book column, enough for the per-book deletes to match on
     * it.
     */
    private void insertBookRow(String table, String column, int bookId) {
        ContentValues cv = new ContentValues();
        cv.put(column, bookId);
        cb.insert(table, null, cv);
    }

    private int count(String table) {
        Cursor c = cb.query(table, null, null, null, null, null, null);
        int n = c.getCount();
        cb.closeCursor(c);
        return n;
    }
}
