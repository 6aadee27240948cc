/*
 * Drives MultimediaService end to end through BookStoreActivity: a shelf tap starts the service,
 * and the test advances Robolectric's paused main looper to move the playback clock. tapFoxVideos
 * waits for the shelf, clicks its first entry and builds the service from the intent the activity
 * started. startWithPackage first downloads the lesson and deletes segment files to set up the
 * package cases, and awaitPlaying polls until the PlaybackController reports playing. Each wait
 * loop idles the main looper between 20 ms sleeps, at most 500 times, and then asserts, so a
 * timeout fails the test instead of hanging it.
 */
package com.bravano.vvportal.multimedia.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.ListView;

import cn.touchv.abgsSD1.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.PortalTestSupport;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.multimedia.playback.engine.PlaybackController;
import com.bravano.vvportal.v0.helper.UserServiceWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MultimediaServiceTest {

    @Test
    public void opensAMultimediaBookFromTheShelfAndPlaysItsVideo() throws Exception {
        PortalTestSupport portal = new PortalTestSupport("activate_success");
        portal.signIn("reader", "secret123");
        // Activates book 7, "Fox Videos". awaitBroadcast then blocks until the activate_success
        // broadcast that the portal was built to watch arrives.
        UserServiceWorker.requestService("VV-VIDEO-0007", 7, 1, 7, 7, "Fox Videos", "", null);
        portal.awaitBroadcast("activate_success");
        ActivityController<BookStoreActivity> controller = Robolectric.buildActivity(BookStoreActivity.class).setup();
        ServiceController<MultimediaService> service = tapFoxVideos(controller);
        PlaybackController player = awaitPlaying(service.get());
        assertEquals(10500, player.getDuration());
        assertEquals(7, MultimediaService.getCurrentBook().id);

        // At normal speed, advancing the looper by 2 s moves the position to 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2000, player.getCurrentPosition());
        player.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.isPaused());
        // While paused, 1 s of looper time leaves the position at 2000 ms.
        assertEquals(2000, player.getCurrentPosition());
        // From 9000 ms, another 2 s would reach 11000, which is past the 10500 ms duration. The
        // test therefore expects playback to stop at the end, with the position held at 10500.
        player.seekTo(9000);
        player.play();
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(player.isPlaying());
        assertEquals(10500, player.getCurrentPosition());

        MultimediaService.stopPlayback();
        assertNull(MultimediaService.getCurrentBook());
        // The stop intent is read from the application's shadow rather than the service's own.
        Intent stopped = shadowOf(BaseApplication.instance).getNextStoppedService();
        assertEquals(MultimediaService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        controller.pause().stop().destroy();
        portal.close();
    }

    @Test
    public void playsADownloadedPackageOfflineAtTheSetSpeedAndGivesBackAudioFocus() throws Exception {
        // commit() writes synchronously, so the speed is stored before the service starts below.
        // At 2x, 2 s of looper time gives position 4000.
        BaseApplication.instance.getSharedPreferences("player_settings", Context.MODE_PRIVATE).edit()
                .putFloat("playback_speed", 2f).commit();
        ServiceController<MultimediaService> service = startWithPackage(3);
        PlaybackController player = awaitPlaying(service.get());
        ShadowAudioManager audio = shadowOf((AudioManager) BaseApplication.instance.getSystemService(Context.AUDIO_SERVICE));
        // Focus must be requested once playback runs and abandoned when the service is destroyed.
        assertNotNull(audio.getLastAudioFocusRequest());
        assertEquals(10500, player.getDuration());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(4000, player.getCurrentPosition());
        service.destroy();
        assertNotNull(audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void aPackageMissingASegmentReportsAnErrorAndStopsTheService() throws Exception {
        // Keeping two segment files deletes 2.ts. The loop then waits up to 10 s for the service
        // to stop itself.
        ServiceController<MultimediaService> service = startWithPackage(2);
        for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(MultimediaService.getCurrentBook());
        assertFalse(service.get().getController().isPrepared());
        service.destroy();
    }

    private static ServiceController<MultimediaService> tapFoxVideos(ActivityController<BookStoreActivity> controller)
            throws Exception {
        // The shelf fills asynchronously, so the loop waits until it lists at least two entries
        // before checking the first.
        ListView shelf = controller.get().findViewById(R.id.shelf_list);
        for (int i = 0; i < 500 && shelf.getCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Fox Videos", shelf.getItemAtPosition(0));

        shelf.performItemClick(shelf.getChildAt(0), 0, 0);
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(controller.get()).getNextStartedService();
        }
        assertEquals(MultimediaService.class.getName(), started.getComponent().getClassName());
        // Robolectric records started services without running them. The service is therefore
        // built from the captured intent and taken through onCreate and onStartCommand here.
        return Robolectric.buildService(MultimediaService.class, started).create().startCommand(0, 1);
    }

    private static ServiceController<MultimediaService> startWithPackage(int segmentFiles) throws Exception {
        PortalTestSupport portal = new PortalTestSupport("activate_success");
        portal.signIn("reader", "secret123");
        File folder = portal.downloadVideoLesson();
        portal.close();
        // Deletes the segments from index segmentFiles through 2: with 3 nothing is deleted, and
        // with 2 only 2.ts goes. assertTrue fails if a file is not there.
        for (int i = segmentFiles; i < 3; i++) {
            assertTrue(new File(folder, i + ".ts").delete());
        }
        return tapFoxVideos(Robolectric.buildActivity(BookStoreActivity.class).setup());
    }

    private static PlaybackController awaitPlaying(MultimediaService service) throws InterruptedException {
        PlaybackController player = service.getController();
        for (int i = 0; i < 500 && !player.isPlaying(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(player.isPlaying());
        return player;
    }
}
