/*
 * VIP counts as supported when the settings' VIP level is above zero.
 */
package com.bravano.vvportal.util;

import com.bravano.vvportal.BaseApplication;

public class VVPController {

    public static boolean isVipSupported() {
        return BaseApplication.instance.appSettings.vipLevel > 0;
    }
}
