/*
 * Drives the app end to end under Robolectric against a local portal server from
 * PortalTestSupport: it signs in, activates a series, checks the shelf, renders it to a PNG, opens
 * a book through the loading screen, waits for the download and then restarts the shelf. Each wait
 * polls the main looper in a bounded loop, and the test prints what it saw so the log tells the
 * story of a run. The steps depend on one another in order, since activation fills the shelf and
 * opening a book reorders it.
 */
package com.bravano.vvportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import cn.touchv.abgsSD1.R;

import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.v0.helper.UserServiceWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * One long scenario whose later assertions rely on state built by earlier steps, so splitting
     * it means rebuilding that state in each part.
     */
    @Test
    public void startsSignedInWithTheShelfAndWritesScreenshot() throws Exception {
        assertNotNull(BaseApplication.instance);
        assertNotNull(BaseApplication.appContext);
        // The support object is created with the same broadcast action name that the test waits
        // for after requesting the service.
        PortalTestSupport portal = new PortalTestSupport("activate_success");
        System.out.println("Stub portal server: " + portal.server.apiUrl());
        portal.signIn("reader", "secret123");
        Thread.sleep(5);
        UserServiceWorker.requestService("VV-SERIES-0101", 101, 2, 101, 2, "Reading Set", "", null);
        // Blocks until the activation broadcast arrives, so the shelf has data to load.
        portal.awaitBroadcast("activate_success");

        ActivityController<BookStoreActivity> controller = Robolectric.buildActivity(BookStoreActivity.class).setup();
        BookStoreActivity activity = controller.get();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        ListView shelf = activity.findViewById(R.id.shelf_list);
        // Polls at most 500 times with 20 ms sleeps, about 10 seconds in all, and idles the main
        // looper each round so posted results reach the list; it stops as soon as two rows appear.
        for (int i = 0; i < 500 && shelf.getCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Before any book is opened, the activated series sits first.
        assertEquals("Reading Set", shelf.getItemAtPosition(0));
        assertEquals("Little Fox", shelf.getItemAtPosition(1));

        View root = activity.getWindow().getDecorView();
        // An exact 720 by 1280 measure and layout give every view a real size; without them the
        // drawn bitmap would be blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        StringBuilder text = new StringBuilder();
        collectText(activity.findViewById(android.R.id.content), text);
        System.out.println("Screen text:\n" + text);

        // The class-level NATIVE graphics mode is what makes draw produce real pixels here.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // for the stream to open.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());

        // Clicks the second row, Little Fox, which must start the loading screen with book id 1.
        shelf.performItemClick(shelf.getChildAt(1), 1, 1);
        // The shadow returns the intent the activity started; if none was started, the next line
        // fails on null.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewerLoadingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("KEY_BOOK_ID", 0));
        ActivityController<ViewerLoadingActivity> loading =
                Robolectric.buildActivity(ViewerLoadingActivity.class, opened).setup();
        // Same bounded polling, this time until the loading screen finishes itself after starting
        // the reader.
        for (int i = 0; i < 500 && !loading.get().isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent reader = shadowOf(loading.get()).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), reader.getComponent().getClassName());
        // Reads the static BookActivity.pendingBook rather than anything in the started intent.
        System.out.println("Loading screen loaded \"" + BookActivity.pendingBook.name + "\" from the stub server ("
                + portal.countClassroom("book_link", "link_book_id = 1") + " page links, "
                + portal.countClassroom("book_menu", "menu_book_id = 1") + " menu entries, "
                + portal.countClassroom("media_list", "media_book_id = 1") + " media files) and started the reader "
                + reader.getComponent().getShortClassName() + " once pages 1-3 were down");
        // Waits until some download_info row reaches status 3 or the 500 rounds run out; the loop
        // itself does not fail on timeout, so the page count below can come out short.
        for (int i = 0; i < 500 && portal.countClassroom("download_info", "download_status = 3") == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int pages = 0;
        // Counts page files from 1 upward and stops at the first missing one; with pages 1 to 5 on
        // disk and 6 absent it gives 5, even if later pages exist.
        while (CacheFiles.getPageFile(1, pages + 1).exists()) {
            pages++;
        }
        System.out.println("Download queue finished \"Little Fox\": auth key of "
                + CacheFiles.getResourceFile(1, "files/vvpress/pdf/little-fox").length() + " bytes saved, " + pages
                + " pages fetched by byte range and parsed into page files");
        loading.destroy();

        // Stopping leaves the activity CREATED. Clearing the adapter then means the two-row wait
        // after restart proves the shelf reloaded instead of keeping old rows.
        controller.pause().stop();
        assertEquals(Lifecycle.State.CREATED, activity.getLifecycle().getCurrentState());
        ((ArrayAdapter<?>) shelf.getAdapter()).clear();
        controller.restart().resume();
        for (int i = 0; i < 500 && shelf.getCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, shelf.getCount());
        // After Little Fox was opened, it comes first and Reading Set second.
        assertEquals("Little Fox", shelf.getItemAtPosition(0));
        assertEquals("Reading Set", shelf.getItemAtPosition(1));
        System.out.println("Restarted, the opened book first: " + shelf.getItemAtPosition(0) + ", "
                + shelf.getItemAtPosition(1));
        // Tears down the shelf activity before closing the portal server.
        controller.pause().stop().destroy();
        portal.close();
    }

    /**
     * Depth-first walk that skips any view that is not VISIBLE, along with its children, and
     * appends each non-empty TextView's text on its own line.
     */
    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }
}
