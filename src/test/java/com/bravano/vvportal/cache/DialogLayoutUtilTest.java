/*
 * Checks the window sizes DialogLayoutUtil sets on a plain dialog for a pad and for a phone
 * configuration. Each expected size comes from dimension resources resolved under the test's
 * qualifiers. Orientation is passed as an argument to setDialogLayout, while the menu layout
 * follows the device configuration.
 */
package com.bravano.vvportal.cache;

import static org.junit.Assert.assertArrayEquals;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.touchv.abgsSD1.R;

import com.bravano.vvportal.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DialogLayoutUtilTest {

    private final Dialog dialog = new Dialog(BaseApplication.instance);

    private static Resources res() {
        return BaseApplication.instance.getResources();
    }

    private static int px(int id) {
        return res().getDimensionPixelSize(id);
    }

    /**
     * Reads the width and height the utility wrote into the window attributes.
     */
    private int[] size() {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        return new int[]{params.width, params.height};
    }

    @Test
    @Config(qualifiers = "sw600dp-port")
    public void aPadTakesItsPortraitOrLandscapeDialogSizeFromTheDimens() {
        DialogLayoutUtil.setDialogLayout(dialog, res(), Configuration.ORIENTATION_PORTRAIT);
        assertArrayEquals(new int[]{px(R.dimen.mod_password_dialog_width), px(R.dimen.mod_password_dialog_height)}, size());

        DialogLayoutUtil.setDialogLayout(dialog, res(), Configuration.ORIENTATION_LANDSCAPE);
        assertArrayEquals(new int[]{px(R.dimen.login_dialog_width), px(R.dimen.login_dialog_height)}, size());

        DialogLayoutUtil.setMenuDialogLayout(dialog, res());
        assertArrayEquals(new int[]{px(R.dimen.viewer_menu_dialog_width), ViewGroup.LayoutParams.MATCH_PARENT}, size());
    }

    @Test
    @Config(qualifiers = "port")
    public void aPhoneTakesTheDeviceDialogSizeAndAFullWidthMenuUntilItTurnsToLandscape() {
        DialogLayoutUtil.setDialogLayout(dialog, res(), Configuration.ORIENTATION_PORTRAIT);
        assertArrayEquals(new int[]{px(R.dimen.dialog_width), px(R.dimen.dialog_height)}, size());

        // With the extra arguments false and true, the width stays dialog_width but the height
        // switches to properties_dialog_height.
        DialogLayoutUtil.setDialogLayout(dialog, res(), Configuration.ORIENTATION_PORTRAIT, false, true);
        assertArrayEquals(new int[]{px(R.dimen.dialog_width), px(R.dimen.properties_dialog_height)}, size());

        DialogLayoutUtil.setMenuDialogLayout(dialog, res());
        assertArrayEquals(new int[]{ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT}, size());

        // "+land" adds landscape to the current qualifiers; res() is read afresh, so the menu now
        // takes viewer_menu_dialog_width.
        RuntimeEnvironment.setQualifiers("+land");
        DialogLayoutUtil.setMenuDialogLayout(dialog, res());
        assertArrayEquals(new int[]{px(R.dimen.viewer_menu_dialog_width), ViewGroup.LayoutParams.MATCH_PARENT}, size());
    }
}
