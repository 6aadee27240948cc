/*
 * Drives the course viewer end to end under Robolectric. The first test signs in, activates a
 * course, opens it from the shelf through the loading activity into HostActivity, and steps
 * through its cards. It then checks the statistics uploads and that a playback record is uploaded
 * once. The second test shows that with the "a12" extra set to true, no statistics upload reaches
 * the stub server.
 */
package com.bravano.vvportal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.touchv.abgsSD1.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.PortalTestSupport;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;
import com.bravano.vvportal.record.BookRecordUtil;
import com.bravano.vvportal.record.RecordIntentService;
import com.bravano.vvportal.v0.helper.UserServiceWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {

    @Test
    public void aCourseBookFromTheShelfShowsItsCardsSendsTheViewerStatisticsAndUploadsRecordsOnce() throws Exception {
        PortalTestSupport portal = new PortalTestSupport("activate_success");
        portal.signIn("reader", "secret123");
        UserServiceWorker.requestService("VV-COURSE-0008", 8, 1, 8, 10, "Animal Cards", "", null);
        portal.awaitBroadcast("activate_success");
        ActivityController<BookStoreActivity> store = Robolectric.buildActivity(BookStoreActivity.class).setup();
        ListView shelf = store.get().findViewById(R.id.shelf_list);
        // The shelf fills asynchronously, so the test waits for its two rows before clicking the
        // first one.
        await(() -> shelf.getCount() == 2);
        shelf.performItemClick(null, 0, 0);
        // The loading activity is built from the intent the store started; once it finishes, its
        // own next started intent should target HostActivity.
        ActivityController<ViewerLoadingActivity> loading = Robolectric.buildActivity(ViewerLoadingActivity.class,
                shadowOf(store.get()).getNextStartedActivity()).setup();
        await(() -> loading.get().isFinishing());
        Intent opened = shadowOf(loading.get()).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(71, ((HlsUrlBuilder) opened.getSerializableExtra("a7")).lessonId);

        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class, opened).setup();
        TextView card = host.get().findViewById(R.id.card_text);
        // Expected text trace: 1/2 cat, then next gives meow, previous gives cat, a second
        // previous gives text ending in meow, and next from there reaches 2/2 dog.
        await(() -> "1/2\n<p>cat</p>".contentEquals(card.getText()));
        System.out.println("The card viewer shows \"" + card.getText().toString().replace('\n', ' ') + "\" of \"Animal Cards\" from the stub server");
        host.get().findViewById(R.id.card_next).performClick();
        await(() -> "1/2\n<p>A small animal that says meow.</p>".contentEquals(card.getText()));
        host.get().findViewById(R.id.card_previous).performClick();
        await(() -> "1/2\n<p>cat</p>".contentEquals(card.getText()));
        host.get().findViewById(R.id.card_previous).performClick();
        await(() -> card.getText().toString().endsWith("meow.</p>"));
        host.get().findViewById(R.id.card_next).performClick();
        await(() -> "2/2\n<p>dog</p>".contentEquals(card.getText()));

        HlsUrlBuilder lesson = (HlsUrlBuilder) opened.getSerializableExtra("a7");
        lesson.currentProgress = 30;
        // Progress 30 is saved before the viewer closes; the record service later uploads it.
        BookRecordUtil.savePlaybackRecord(null, lesson, null);
        host.get().finish();
        host.pause().stop().destroy();
        // The viewer's statistics arrive across three uploads. The helper flattens them in arrival
        // order, so status reads 1 then 0 for book 8 both times, and one click_video carries media
        // 71.
        await(() -> portal.server.received("statistic/upload").size() == 3);
        assertEquals("[1, 0]", events(portal, "open_close_book", "status").toString());
        assertEquals("[8, 8]", events(portal, "open_close_book", "bookId").toString());
        assertEquals("[71]", events(portal, "click_video", "mediaId").toString());

        Intent upload = shadowOf(BaseApplication.instance).getNextStartedService();
        assertEquals(RecordIntentService.class.getName(), upload.getComponent().getClassName());
        // handleIntent runs twice on the same intent, yet the server must see exactly one record
        // upload carrying progress 30.
        Robolectric.buildIntentService(RecordIntentService.class, upload).create().handleIntent().handleIntent();
        assertEquals(1, portal.server.received("record/upload").size());
        assertEquals(30L, ((Map<?, ?>) portal.server.received("record/upload").get(0)).get("progress"));
        loading.destroy();
        store.pause().stop().destroy();
        portal.close();
    }

    @Test
    public void intentExtraA12SwitchesTheViewerStatisticsOff() throws Exception {
        PortalTestSupport portal = new PortalTestSupport();
        portal.signIn("reader", "secret123");
        // The test posts only extras "a6" = 1 and "a12" = true.
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class,
                new Intent(BaseApplication.instance, HostActivity.class).putExtra("a6", 1).putExtra("a12", true)).setup();
        // Twenty 20 ms passes, about 400 ms, give the viewer time to post anything it would
        // upload.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        host.pause().stop().destroy();
        // close runs before the assertion so queued executor work has finished and any upload
        // would already be recorded.
        portal.close();
        assertTrue(portal.server.received("statistic/upload").isEmpty());
    }

    /**
     * Each upload must be a map whose kind entry is a list of maps; a missing kind throws.
     */
    private static List<Object> events(PortalTestSupport portal, String kind, String field) {
        List<Object> values = new java.util.ArrayList<>();
        for (Object upload : portal.server.received("statistic/upload")) {
            for (Object event : (List<?>) ((Map<?, ?>) upload).get(kind)) {
                values.add(((Map<?, ?>) event).get(field));
            }
        }
        return values;
    }

    /**
     * Polls up to 500 times with 20 ms sleeps while idling the main looper, then asserts the
     * condition once more, so a timeout fails the test.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
