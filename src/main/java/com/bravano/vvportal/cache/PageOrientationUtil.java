/*
 * Chooses the page to show: the landscape index only in landscape, non-lite mode when DownloadUtil
 * reports that page available, otherwise the default pageIndex.
 */
package com.bravano.vvportal.cache;

import com.bravano.vvportal.config.DeviceConfig;
import com.bravano.vvportal.viewer.book.entity.BookPageInfo;

public class PageOrientationUtil {

    public static int getPageIndex(boolean isLite, BookPageInfo params) {
        int pageIndex = params.pageIndex;
        if (DeviceConfig.isLandscape() && !isLite
                && DownloadUtil.isPageAvailable(params.bookId, params.landscapePageIndex, params.bookType)) {
            pageIndex = params.landscapePageIndex;
        }
        return pageIndex;
    }
}
