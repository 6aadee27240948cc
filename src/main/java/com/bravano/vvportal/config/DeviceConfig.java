/*
 * Reads screen traits and dialog sizes from the application's current resources on each call.
 */
package com.bravano.vvportal.config;

import android.content.res.Configuration;

import cn.touchv.abgsSD1.R;

import com.bravano.vvportal.BaseApplication;

public class DeviceConfig {

    /**
     * Tablet means a smallest width of at least 600dp, whatever the orientation: 600 counts and
     * 599 does not.
     */
    public static boolean isPad() {
        return BaseApplication.instance.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLandscape() {
        return BaseApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Dimension values come back converted to whole pixels for the device's density.
     */
    public static int getDialogWidth() {
        return BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.dialog_width);
    }

    public static int getDialogHeight() {
        return BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.dialog_height);
    }

    public static int getPropertiesDialogHeight() {
        return BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.properties_dialog_height);
    }
}
