/*
 * Checks which page index PageOrientationUtil picks for a book page that has both a portrait and a
 * landscape index. The choice depends on the configuration's orientation, the boolean argument,
 * and whether the landscape page file exists in the cache.
 */
package com.bravano.vvportal.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.viewer.book.entity.BookPageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PageOrientationUtilTest {

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheLandscapePageIsShownOnlyOnceItIsDownloaded() throws Exception {
        BookPageInfo page = new BookPageInfo();
        page.bookId = 5;
        page.bookType = 1;
        page.pageIndex = 3;
        page.landscapePageIndex = 2;
        assertEquals(3, PageOrientationUtil.getPageIndex(false, page));

        // Until page file 2 of book 5 exists, landscape still yields 3; once created it yields 2,
        // unless the argument is true.
        CacheFiles.getPageFile(5, 2).getParentFile().mkdirs();
        assertTrue(CacheFiles.getPageFile(5, 2).createNewFile());
        assertEquals(2, PageOrientationUtil.getPageIndex(false, page));
        assertEquals(3, PageOrientationUtil.getPageIndex(true, page));

        RuntimeEnvironment.setQualifiers("port");
        assertEquals(3, PageOrientationUtil.getPageIndex(false, page));
    }
}
