/*
 * Decides from a purchased flag and a price code whether an item still needs buying.
 */
package com.bravano.vvportal.cache;

import com.bravano.vvportal.BaseApplication;

public class PurchaseCheck {

    /**
     * True only for an unpurchased item with price code 3, or code 2 when the current user's
     * memberType is 2; a null user never matches.
     */
    public static boolean check(boolean isPurchased, int price) {
        return !isPurchased && (price == 3 ||
                (price == 2 && isSchoolSite()));
    }

    public static boolean isPurchaseValid(boolean isPurchased, int price) {
        return !check(isPurchased, price);
    }

    public static boolean isPurchased(boolean isPurchased, int price) {
        return isPurchaseValid(isPurchased, price);
    }

    private static boolean isSchoolSite() {
        return BaseApplication.instance.getCurrentUser() != null && BaseApplication.instance.getCurrentUser().memberType == 2;
    }
}
