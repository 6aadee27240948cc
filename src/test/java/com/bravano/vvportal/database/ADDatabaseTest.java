/*
 * Checks that the ad database stores ads, book-to-ad relations and per-book rules, and shows how
 * they are read back and how conflicts resolve. `setUp` gets the shared database instance and
 * empties every table, so each test starts with no rows. Every DAO call goes through
 * `DbThread.run` or `DbThread.call` instead of running on the test thread. The first test links
 * two lookups: relation ids feed the ad lookup. The second test shows that ads and rules are
 * replaced while duplicate relations collapse to one row.
 */
package com.bravano.vvportal.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.DbThread;
import com.bravano.vvportal.database.entity.BookAd;
import com.bravano.vvportal.database.entity.BookAdRule;
import com.bravano.vvportal.database.entity.RelBookAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ADDatabaseTest {
    private ADDatabase db;

    @Before
    public void setUp() throws Exception {
        db = ADDatabase.getInstance(BaseApplication.instance);
        // `getInstance` returns a shared database, so rows from an earlier test would remain
        // without this wipe.
        DbThread.run(db::clearAllTables);
    }

    @Test
    public void storesAdsRelationAndRuleAndReadsThemBackForBookAndClassroom() throws Exception {
        DbThread.run(() -> {
            db.bookAdDao().insertAll(Arrays.asList(new BookAd(1, "ad1.png", 3), new BookAd(2, "ad2.png", 7)));
            db.bookAdRelationDao().insertAll(Arrays.asList(new RelBookAd(2, 10, 5), new RelBookAd(1, 11, 5)));
            db.bookAdRuleDao().insert(new BookAdRule(1, 10, 5));
        });

        // The relation lookup for book 10 and classroom 5 yields only ad id 2, because the other
        // relation has 11 as its second value. Feeding that id list to `findByIds` therefore
        // returns the single ad "ad2.png".
        List<BookAd> ads = DbThread.call(() ->
                db.bookAdDao().findByIds(db.bookAdRelationDao().findByBookId(10, 5)));
        assertEquals(1, ads.size());
        assertEquals("ad2.png", ads.get(0).getImageUrl());
        assertEquals(7, ads.get(0).getPageIndex());
        assertEquals(1, DbThread.call(() -> db.bookAdRuleDao().findByBookIdAndClassroomId(10, 5)).getAdStatus());
        // Classroom 6 has no rule row, so the lookup returns null rather than a default rule.
        assertNull(DbThread.call(() -> db.bookAdRuleDao().findByBookIdAndClassroomId(10, 6)));
    }

    @Test
    public void replacesAdsAndRulesButIgnoresDuplicateRelations() throws Exception {
        DbThread.run(() -> {
            db.bookAdDao().insertAll(Collections.singletonList(new BookAd(1, "old.png", 1)));
            // This second insert uses the same ad id 1, so it replaces the first row; the
            // assertion below reads "new.png".
            db.bookAdDao().insertAll(Collections.singletonList(new BookAd(1, "new.png", 2)));
            db.bookAdRuleDao().insert(new BookAdRule(1, 10, 5));
            // Same book and classroom as the previous rule, so this row replaces it and the status
            // reads back as 0.
            db.bookAdRuleDao().insert(new BookAdRule(0, 10, 5));
            // The two relations are identical, yet only one id comes back below, so the duplicate
            // is not stored twice.
            db.bookAdRelationDao().insertAll(Arrays.asList(new RelBookAd(1, 10, 5), new RelBookAd(1, 10, 5)));
        });

        assertEquals("new.png", DbThread.call(() -> db.bookAdDao().findByIds(Collections.singletonList(1))).get(0).getUrl());
        assertEquals(0, DbThread.call(() -> db.bookAdRuleDao().findByBookIdAndClassroomId(10, 5)).getSkipStatus());
        assertEquals(Collections.singletonList(1), DbThread.call(() -> db.bookAdRelationDao().findByBookId(10, 5)));

        // After deleting by book and classroom, the same lookup returns an empty list, not null.
        DbThread.run(() -> db.bookAdRelationDao().deleteByBookId(10, 5));
        assertEquals(0, DbThread.call(() -> db.bookAdRelationDao().findByBookId(10, 5)).size());
    }
}
