/*
 * Checks the course card database: card records, item groups, item sync state, audio and slide
 * items reached through item references, exam collections and lesson stars. `setUp` empties all
 * tables of the shared instance on the database thread, and every DAO call goes through
 * `DbThread`. The tests show that list-shaped strings such as zip url lists, size pairs and audio
 * lists are parsed into lists or arrays when read back. They also show that a group row leads to
 * its card record, and item references pick which items a group returns.
 */
package com.bravano.vvportal.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.DbThread;
import com.bravano.vvportal.course.dao.AudioTrack;
import com.bravano.vvportal.course.dao.CourseCardRecord;
import com.bravano.vvportal.course.dao.CourseItem;
import com.bravano.vvportal.course.dao.CourseItemGroup;
import com.bravano.vvportal.course.dao.CoursePptItem;
import com.bravano.vvportal.course.dao.ExamCollect;
import com.bravano.vvportal.course.dao.LessonStar;
import com.bravano.vvportal.coursecard.data.db.CourseItemRef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CourseCardDatabaseTest {
    private CourseCardDatabase db;

    @Before
    public void setUp() throws Exception {
        db = CourseCardDatabase.getInstance(BaseApplication.instance);
        DbThread.run(db::clearAllTables);
    }

    /**
     * Only library id and item id vary, so the join test can tell items apart by library and item
     * number.
     */
    private static AudioTrack track(int libraryId, int itemId) {
        return new AudioTrack(libraryId, itemId, "item" + itemId, "idf", "sign", "0,10;10,20", "z.zip",
                1, 3, "f.mp3", 0, 0, null, 1, 0, "oss/");
    }

    /**
     * The size string "5,15" is read back as an array whose second element is 15. The JSON audio
     * string is read back as a list starting with "a.mp3".
     */
    private static CoursePptItem ppt(int libraryId, int itemId) {
        return new CoursePptItem(libraryId, itemId, "ppt" + itemId, "idf", "sign", "5,15", "0", "oss/",
                "thumb.png", 2, 1, 0, "[\"a.mp3\"]", "[]");
    }

    @Test
    public void storesCardRecordGroupAndSyncedItems() throws Exception {
        DbThread.run(() -> {
            db.courseCardDao().insert(new CourseCardRecord(4, 30, 9, "Words", 100L, "http://cdn/", "h.txt", "f.txt",
                    "index.zip", "[\"0.zip\",\"1.zip\"]"));
            // Runs on an empty table, so it must succeed with nothing to delete before the group
            // is inserted.
            db.courseItemGroupDao().deleteByBookAndGroup(9, 2);
            db.courseItemGroupDao().insertItems(new CourseItemGroup(9, 2, 4, 30));
            db.courseItemSyncDao().insertAll(Arrays.asList(new CourseItem(4, 30, 1, 9, 7, 0), new CourseItem(4, 30, 2, 9, 7, 0)));
            // Sets state 1 on the item whose third value is 2; the `find` call below reads that
            // state back.
            db.courseItemSyncDao().updateState(2, 1);
        });

        // The group row carries the record and card ids used to look up the card record.
        CourseItemGroup group = DbThread.call(() -> db.courseItemGroupDao().queryByGroup(9, 2)).get(0);
        CourseCardRecord record = DbThread.call(() -> db.courseCardDao().find(group.recordId, group.cardId));
        assertEquals("index.zip", record.indexName);
        // The JSON array string stored for zip urls comes back as a list, with "1.zip" at index 1.
        assertEquals("1.zip", record.zipUrls.get(1));
        assertEquals(4, DbThread.call(() -> db.courseCardDao().findByCard(30, 9)).id);
        assertEquals(1, DbThread.call(() -> db.courseItemSyncDao().find(9, 7, 30, 2)).state);
        assertEquals(2, DbThread.call(() -> db.courseItemSyncDao().findByCourse(9, 7)).size());

        DbThread.run(() -> db.courseItemSyncDao().deleteByCourse(9, 7));
        assertEquals(0, DbThread.call(() -> db.courseItemSyncDao().findByCourse(9, 7)).size());
    }

    @Test
    public void joinsCardAndPptItemsThroughTheirGroupAndKeepsExamCollectsAndStars() throws Exception {
        DbThread.run(() -> {
            db.courseCardItemDao().insertAll(Arrays.asList(track(30, 1), track(30, 2), track(31, 1)));
            db.coursePptItemDao().insertAll(Collections.singletonList(ppt(30, 2)));
            db.courseItemDao().deleteByGroupAndLibrary(4, 30);
            // Reference (30, 4, 2) links library 30 and group 4 to item 2. The lookup for (30, 4)
            // therefore returns only "item2", skipping item 1 and everything in library 31.
            db.courseItemDao().insertAll(Arrays.asList(new CourseItemRef(30, 4, 2), new CourseItemRef(31, 5, 1)));
            db.examCollectDao().insert(new ExamCollect(9, 7, 3, 4, 1, "test.html", "err.html"));
            // Same book and user as the previous collect, so this one replaces it and the test
            // value reads back as 5.
            db.examCollectDao().insert(new ExamCollect(9, 7, 3, 5, 0, "test.html", "err.html"));
            db.lessonStarDao().insertAll(new LessonStar(9, 7, 1, 30, 11, 2), new LessonStar(9, 7, 2, 30, 11, 3));
            // This star row matches the first star on every value except the last, so it replaces
            // it. Two rows remain, with counts 5 + 3 = 8.
            db.lessonStarDao().insertAll(Collections.singletonList(new LessonStar(9, 7, 1, 30, 11, 5)));
        });

        List<AudioTrack> tracks = DbThread.call(() -> db.courseCardItemDao().findByGroupId(30, 4));
        assertEquals(1, tracks.size());
        assertEquals("item2", tracks.get(0).itemName);
        List<CoursePptItem> ppts = DbThread.call(() -> db.coursePptItemDao().findByGroupId(30, 4));
        assertEquals(15, ppts.get(0).size[1]);
        assertEquals("a.mp3", ppts.get(0).audioList.get(0));
        assertEquals(5, DbThread.call(() -> db.examCollectDao().findByBookAndUser(9, 7)).test);
        assertNull(DbThread.call(() -> db.examCollectDao().findByBookAndUser(9, 8)));
        List<LessonStar> stars = DbThread.call(() -> db.lessonStarDao().findByBookAndUser(9, 7));
        assertEquals(2, stars.size());
        assertEquals(8, stars.get(0).starCount + stars.get(1).starCount);
    }
}
