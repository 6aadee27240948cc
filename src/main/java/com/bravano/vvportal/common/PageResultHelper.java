/*
 * Records an item's activation outcome and posts the same object on EventBus. The error path also
 * clears activated and stores the error code.
 */
package com.bravano.vvportal.common;

import com.bravano.vvportal.model2.ItemInfo;

import org.greenrobot.eventbus.EventBus;

public class PageResultHelper {

    public static void postActivateResult(ItemInfo item, boolean activated) {
        item.activated = activated;
        EventBus.getDefault().post(item);
    }

    public static void postActivateError(ItemInfo item, int errorCode) {
        item.activated = false;
        item.errorCode = errorCode;
        EventBus.getDefault().post(item);
    }
}
