/*
 * Checks CourseResourceHelper against the stub server and the course card database. The first test
 * posts card results, which come back as ItemRef events, and loads a card's items, which arrive as
 * an ItemBatch. The stored rows are then read back on the database executor. The second test opens
 * an exam and then shows that an empty path or no network gives a toast instead of starting an
 * activity.
 */
package com.bravano.vvportal.coursecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.DbThread;
import com.bravano.vvportal.PortalTestSupport;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.course.dao.AudioTrack;
import com.bravano.vvportal.course.dao.CourseCardRecord;
import com.bravano.vvportal.course.dao.CourseItem;
import com.bravano.vvportal.coursecard.data.db.CourseItemSyncDao;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.model.ItemBatch;
import com.bravano.vvportal.model.ItemRef;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.multimedia.player.FlagHolder;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CourseResourceHelperTest {

    @Test
    public void anItemResultIsStoredWhenTheServerTakesItAndTheCardsItemsAreFetchedWithIt() throws Exception {
        PortalTestSupport portal = new PortalTestSupport();
        portal.signIn("reader", "secret123");
        int me = BaseApplication.instance.getCurrentUser().id;
        CourseCardDatabase db = CourseCardDatabase.getInstance(BaseApplication.instance);
        // Runs on the database executor like every DAO call here; DbThread blocks, so the insert
        // that follows sees empty tables.
        DbThread.run(db::clearAllTables);
        CourseItemSyncDao dao = db.courseItemSyncDao();
        CourseItem learned = new CourseItem(701, 7001, 7011, 8, me, 0);
        DbThread.run(() -> dao.insertAll(Collections.singletonList(learned)));
        // The stored row keeps state 0 until the result is posted; after that, find returns state
        // 1.
        learned.state = 1;

        CourseResourceHelper.postCourseCardResult(701, learned, 3);
        ItemRef stored = portal.awaitEvent(ItemRef.class);
        assertSame(learned, stored.item);
        assertEquals(3, stored.position);
        assertEquals(1, DbThread.call(() -> dao.find(8, me, 7001, 7011)).state);

        // This item, 9999, was never inserted; the event still arrives, with a null item and
        // position 4.
        CourseResourceHelper.postCourseCardResult(701, new CourseItem(701, 7001, 9999, 8, me, 1), 4);
        ItemRef refused = portal.awaitEvent(ItemRef.class);
        assertNull(refused.item);
        assertEquals(4, refused.position);

        AudioTrack track = new AudioTrack(7001, 7012, "Dog", "", "", "0,1;1,1", "items.dat", 0, 0, "", 0, 0, "", 1, 1, "");
        CourseCardRecord record = new CourseCardRecord(701, 7001, 8, "Animals", 1700000000L, "", "", "", "", "[]");
        // Loading adds the 7012 row with state 0 and leaves the existing 7011 row at state 1, so
        // the course now has 2 rows.
        CourseResourceHelper.loadAndStoreCards(701, track, record, 1, 5, false);
        ItemBatch batch = portal.awaitEvent(ItemBatch.class);
        assertEquals(5, batch.groupId);
        assertEquals(2, batch.items.size());
        List<CourseItem> items = DbThread.call(() -> dao.findByCourse(8, me));
        assertEquals(2, items.size());
        assertEquals(1, DbThread.call(() -> dao.find(8, me, 7001, 7011)).state);
        assertEquals(0, DbThread.call(() -> dao.find(8, me, 7001, 7012)).state);
        portal.close();
    }

    @Test
    public void anExamOpensWithItsPathOnlyOnlineAndWhenThePathIsNotEmpty() throws Exception {
        PortalTestSupport portal = new PortalTestSupport();
        portal.signIn("reader", "secret123");
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class,
                new Intent(BaseApplication.instance, HostActivity.class).putExtra("a12", true)).setup();
        HlsUrlBuilder exam = new HlsUrlBuilder(71, 8, 10, 1, "Animals", "files/animals-exam.html", "", 0, 60, 0, 0, 0, 0,
                0, 0, 0, 0, "", "", 0, 0, 0, 0, "", "", 0, 0, 0, "", 0, "", 0, "", "");
        Book book = new Book();
        book.id = 8;

        // The exam path is resolved against the resource URL, giving the stub's
        // "/files/animals-exam.html".
        CourseResourceHelper.openExam(host.get(), exam, book, 71, 0, 0, false);
        assertTrue(portal.awaitEvent(FlagHolder.class).flag);
        assertEquals(portal.server.resourceUrl() + "/files/animals-exam.html",
                shadowOf(host.get()).getNextStartedActivity().getStringExtra("KEY_EXAM_PATH"));

        // getNextStartedActivity consumed the exam's intent above, so null here means the empty
        // path started nothing.
        CourseResourceHelper.openExamByPath(host.get(), "");
        assertEquals("This exam has no content yet.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host.get()).getNextStartedActivity());

        ConnectivityManager cm = (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The offline case uses a non-empty path, so only the missing network can block it.
        shadowOf(cm).setActiveNetworkInfo(null);
        CourseResourceHelper.openExamByPath(host.get(), "files/animals-exam.html");
        assertEquals("No network connection.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host.get()).getNextStartedActivity());
        host.pause().stop().destroy();
        portal.close();
    }
}
