/*
 * Checks that PPTPaintFragment.addToContainer, called twice on a HostActivity built with extra
 * "a17" = true, leaves one fragment tagged "FRAG_PPT_PAINT". That fragment has a doodle view and
 * its view sits inside the card_page container.
 */
package com.bravano.vvportal.course.ui.ppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;

import cn.touchv.abgsSD1.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PPTPaintFragmentTest {

    @Test
    public void theSignModeViewerAddsThePaintOverlayOnceHoweverOftenItIsAskedFor() {
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class,
                new Intent(BaseApplication.instance, HostActivity.class).putExtra("a17", true)).setup();
        FragmentManager fm = host.get().getSupportFragmentManager();
        // Idling after each call applies the pending transaction, so the second call sees the
        // fragment the first one added.
        PPTPaintFragment.addToContainer(fm, R.id.card_page);
        shadowOf(Looper.getMainLooper()).idle();
        PPTPaintFragment.addToContainer(fm, R.id.card_page);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, fm.getFragments().size());
        PPTPaintFragment overlay = (PPTPaintFragment) fm.findFragmentByTag("FRAG_PPT_PAINT");
        assertNotNull(overlay.doodleView);
        assertSame(host.get().findViewById(R.id.card_page), overlay.getView().getParent());
        host.pause().stop().destroy();
    }
}
