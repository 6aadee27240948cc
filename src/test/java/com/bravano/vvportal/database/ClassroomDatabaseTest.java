/*
 * Checks that the classroom database caches a user's classrooms and their books, course templates,
 * refresh times and organisations, and that the delete methods remove exactly the intended rows.
 * `setUp` empties every table of the shared instance through `DbThread`, and all DAO access runs
 * on that thread. Lookups are often chained: ids from a relation table feed a second query. The
 * last test pins the conflict rules: duplicate relations collapse to one row, keyed rows are
 * replaced, classrooms come back newest join time first, and only enabled organisations count.
 */
package com.bravano.vvportal.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.DbThread;
import com.bravano.vvportal.course.coursecard.RelCourseExpandTemplate;
import com.bravano.vvportal.coursecard.CourseExpandTemplate;
import com.bravano.vvportal.coursecard.CourseTemplateRefreshTime;
import com.bravano.vvportal.datasource.bean.OrgBean;
import com.bravano.vvportal.model2.ClassroomData;
import com.bravano.vvportal.model2.RelClassBook;
import com.bravano.vvportal.model2.RelUserClass;
import com.bravano.vvportal.model2.RelUserClassBook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassroomDatabaseTest {
    private ClassroomDatabase db;

    @Before
    public void setUp() throws Exception {
        db = ClassroomDatabase.getInstance(BaseApplication.instance);
        DbThread.run(db::clearAllTables);
    }

    /**
     * Only the group id and join time vary; the join time is what the ordering test depends on.
     */
    private static ClassroomData classroom(int groupId, long joinTime) {
        return new ClassroomData(groupId, "class" + groupId, "", 1, 30, 0, 0, 20, "teacher", joinTime);
    }

    /**
     * Only the org id, owning member id and enable flag vary between calls.
     */
    private static OrgBean org(int orgId, int memberId, int enable) {
        return new OrgBean(orgId, "org" + orgId, "Org " + orgId, 1, 2, "tab", "img", "sel", "dep", memberId, enable);
    }

    @Test
    public void cachesUserClassroomsTheirBooksAndReadingClassroomThenDeletesByUser() throws Exception {
        DbThread.run(() -> {
            db.userClassDao().insertAll(Arrays.asList(new RelUserClass(7, 100), new RelUserClass(7, 101)));
            db.classroomDataDao().insertAll(Arrays.asList(classroom(100, 1000), classroom(101, 2000)));
            db.classBookDao().insertAll(Arrays.asList(new RelClassBook(100, 55, 3), new RelClassBook(101, 56, 3)));
            db.userClassBookDao().insert(new RelUserClassBook(7, 55, 3, 100));
        });

        // Two-step lookup: collect the classroom ids related to user 7, then fetch their data;
        // both inserted classrooms come back.
        List<ClassroomData> classrooms = DbThread.call(() -> {
            List<Integer> ids = new ArrayList<>();
            for (RelUserClass rel : db.userClassDao().findByUserId(7)) {
                ids.add(rel.classroomId);
            }
            return db.classroomDataDao().findByGroupIds(ids);
        });
        assertEquals(2, classrooms.size());
        List<RelClassBook> books = DbThread.call(() -> db.classBookDao().findByClassroomId(100));
        assertEquals(1, books.size());
        assertEquals(55, books.get(0).bookId);
        // The user-book-company row maps user 7, book 55 and company 3 to classroom 100.
        assertEquals(100, DbThread.call(() -> db.userClassBookDao().findByUserAndBookAndCompany(7, 55, 3)).classroomId);

        // Cleanup runs by user for the two user tables and by classroom id list for the class-book
        // table; the three queries below confirm each delete.
        DbThread.run(() -> {
            db.userClassBookDao().deleteByUserId(7);
            db.userClassDao().deleteByUserId(7);
            db.classBookDao().deleteByClassroomIds(Arrays.asList(100, 101));
        });
        assertNull(DbThread.call(() -> db.userClassBookDao().findByUserAndBookAndCompany(7, 55, 3)));
        assertEquals(0, DbThread.call(() -> db.userClassDao().findByUserId(7)).size());
        assertEquals(0, DbThread.call(() -> db.classBookDao().findByClassroomId(100)).size());
    }

    @Test
    public void cachesCourseTemplatesPerBookAndClassroomWithRefreshTimeAndMemberOrgTabs() throws Exception {
        DbThread.run(() -> {
            db.courseExpandTemplateDao().insertAll(Arrays.asList(
                    new CourseExpandTemplate(9, 1, "notes", 1, 1, 2, "{}", "http://t/1"),
                    new CourseExpandTemplate(9, 2, "exam", 2, 1, 3, "{}", "http://t/2")));
            db.courseExpandTemplateRelationDao().insertAll(Arrays.asList(
                    new RelCourseExpandTemplate(55, 100, 2), new RelCourseExpandTemplate(55, 101, 1)));
            db.courseTemplateRefreshTimeDao().insert(new CourseTemplateRefreshTime(55, 100, 12345L));
            db.orgDao().insertAll(Arrays.asList(org(1, 7, 1), org(2, 7, 0), org(3, 8, 1)));
        });

        // The relation for book 55 and classroom 100 points only at template 2, so "exam" is the
        // single template returned. The relation for classroom 101 is ignored.
        List<CourseExpandTemplate> templates = DbThread.call(() ->
                db.courseExpandTemplateDao().findByTemplateIds(db.courseExpandTemplateRelationDao().templateIds(55, 100)));
        assertEquals(1, templates.size());
        assertEquals("exam", templates.get(0).templateName);
        assertEquals(12345L, DbThread.call(() -> db.courseTemplateRefreshTimeDao().findByBookIdAndClassroomId(55, 100)).time);
        // Member 7 owns orgs 1 and 2, but only org 1 is enabled, so the enabled lookup returns org
        // 1.
        assertEquals(2, DbThread.call(() -> db.orgDao().findByMemberId(7)).size());
        assertEquals(1, DbThread.call(() -> db.orgDao().findEnabledByMemberId(7)).getOrgId());

        DbThread.run(() -> {
            db.courseExpandTemplateRelationDao().deleteByBookAndClassroom(55, 100);
            db.courseTemplateRefreshTimeDao().deleteByBookId(55);
            // Deleting by member 7 leaves member 8's org, as the last assertion shows.
            db.orgDao().deleteByMemberId(7);
        });
        assertEquals(0, DbThread.call(() -> db.courseExpandTemplateRelationDao().templateIds(55, 100)).size());
        assertNull(DbThread.call(() -> db.courseTemplateRefreshTimeDao().findByBookIdAndClassroomId(55, 100)));
        assertEquals(0, DbThread.call(() -> db.orgDao().findByMemberId(7)).size());
        assertEquals(1, DbThread.call(() -> db.orgDao().findByMemberId(8)).size());
    }

    @Test
    public void conflictRulesOrderingAndEnableFilter() throws Exception {
        DbThread.run(() -> {
            // Identical user-class rows collapse to one, as does the duplicate class-book pair on
            // the next line.
            db.userClassDao().insertAll(Arrays.asList(new RelUserClass(7, 100), new RelUserClass(7, 100)));
            db.classBookDao().insertAll(Arrays.asList(new RelClassBook(100, 55, 3), new RelClassBook(100, 55, 3)));
            db.userClassBookDao().insert(new RelUserClassBook(7, 55, 3, 100));
            // Same user, book and company as the row above, so this row replaces it and the lookup
            // returns classroom 101.
            db.userClassBookDao().insert(new RelUserClassBook(7, 55, 3, 101));
            db.classroomDataDao().insertAll(Arrays.asList(classroom(100, 1000), classroom(101, 3000), classroom(102, 2000)));
            // Replaces classroom 100 with join time 4000. The three join times become 4000, 3000
            // and 2000, so the expected order 100, 101, 102 is newest join first.
            db.classroomDataDao().insertAll(Collections.singletonList(classroom(100, 4000)));
            db.courseTemplateRefreshTimeDao().insert(new CourseTemplateRefreshTime(55, 100, 1L));
            // A second refresh time for the same book and classroom replaces the first, so 2 is
            // read back.
            db.courseTemplateRefreshTimeDao().insert(new CourseTemplateRefreshTime(55, 100, 2L));
            // Both of member 7's orgs are disabled, so the enabled lookup below returns null.
            db.orgDao().insertAll(Arrays.asList(org(1, 7, 0), org(2, 7, 0)));
        });

        assertEquals(1, DbThread.call(() -> db.userClassDao().findByUserId(7)).size());
        assertEquals(1, DbThread.call(() -> db.classBookDao().findByClassroomId(100)).size());
        assertEquals(101, DbThread.call(() -> db.userClassBookDao().findByUserAndBookAndCompany(7, 55, 3)).classroomId);
        List<ClassroomData> ordered = DbThread.call(() -> db.classroomDataDao().findByGroupIds(Arrays.asList(100, 101, 102)));
        assertEquals(Arrays.asList(100, 101, 102), Arrays.asList(ordered.get(0).groupId, ordered.get(1).groupId, ordered.get(2).groupId));
        assertEquals(2L, DbThread.call(() -> db.courseTemplateRefreshTimeDao().findByBookIdAndClassroomId(55, 100)).time);
        assertNull(DbThread.call(() -> db.orgDao().findEnabledByMemberId(7)));

        DbThread.run(() -> db.courseTemplateRefreshTimeDao().deleteAll());
        assertNull(DbThread.call(() -> db.courseTemplateRefreshTimeDao().findByBookIdAndClassroomId(55, 100)));
    }
}
