package com.bravano.vvportal.config;

import com.bravano.vvportal.BaseApplication;

public class DeviceConfig {

    public static boolean isPad() {
        return BaseApplication.instance.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
