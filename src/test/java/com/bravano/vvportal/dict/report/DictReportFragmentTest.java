/*
 * Attaches DictReportFragment to a bare FragmentActivity and reads the toast it shows, checking
 * that the flag given to newInstance selects one of two messages.
 */
package com.bravano.vvportal.dict.report;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DictReportFragmentTest {

    private String toastFor(boolean showList) {
        // Each call builds its own activity, so the two checks share no fragment state.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its callbacks have run before the toast is
        // read.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, DictReportFragment.newInstance(showList, "x"))
                .commitNow();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsModeFromArguments() {
        assertEquals("显示列表", toastFor(true));
        assertEquals("提交内容", toastFor(false));
    }
}
