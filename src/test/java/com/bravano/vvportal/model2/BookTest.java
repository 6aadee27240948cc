/*
 * Checks two Book behaviours under Robolectric. The first loads a book's ad images from the
 * ADDatabase tables, and the second decides trial mode from AppSettings and the book's trialFlag.
 * Both tests work on app-wide singletons such as BaseApplication.instance, its database and its
 * settings, so each test sets the state it needs first.
 */
package com.bravano.vvportal.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.DbThread;
import com.bravano.vvportal.database.ADDatabase;
import com.bravano.vvportal.database.entity.BookAd;
import com.bravano.vvportal.database.entity.BookAdRule;
import com.bravano.vvportal.database.entity.RelBookAd;
import com.bravano.vvportal.datasource.bean.AppInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BookTest {

    @Test
    public void loadsTheBooksAdImagesAndRuleForItsClassroom() throws Exception {
        ADDatabase db = ADDatabase.getInstance(BaseApplication.instance);
        BaseApplication.instance.appConfig.resourceUrl = "http://res.example";
        DbThread.run(() -> {
            // Clearing first keeps rows that other tests left in the shared database out of the
            // result.
            db.clearAllTables();
            db.bookAdDao().insertAll(Arrays.asList(new BookAd(1, "ads/a.png", 4), new BookAd(2, "http://cdn/b.png", 9)));
            // Book 11's relation row carries 5, while other.shelfId below is 6, and the test
            // expects other to end with no images.
            db.bookAdRelationDao().insertAll(Arrays.asList(new RelBookAd(1, 10, 5), new RelBookAd(2, 11, 5)));
            db.bookAdRuleDao().insert(new BookAdRule(1, 10, 5));
        });
        Book book = new Book();
        book.id = 10;
        book.shelfId = 5;
        Book other = new Book();
        other.id = 11;
        other.shelfId = 6;

        DbThread.run(() -> {
            book.loadImages();
            other.loadImages();
        });

        assertTrue(book.isExtraAvailable());
        // The 4 is the third argument of the BookAd linked to book 10.
        assertEquals(4, book.getFirstImageIndex());
        assertEquals("http://res.example/ads/a.png", book.getFirstImageUrl());
        assertFalse(other.hasImages());
        assertNull(other.getFirstImageUrl());
    }

    @Test
    public void trialModeNeedsAVipMenuOnAVipSiteAndATrialBook() {
        AppSettings settings = BaseApplication.instance.appSettings;
        Book book = new Book();
        book.trialFlag = 1;
        settings.setItems(Collections.singletonList(new AppInfoBean.MenuItem(1, "vip", 15, "")));
        assertFalse(book.isTrialMode());

        // The same VIP menu gave false before this line. The list is set again after vipLevel
        // changes, so the check runs with both values in place.
        settings.vipLevel = 1;
        settings.setItems(Collections.singletonList(new AppInfoBean.MenuItem(1, "vip", 15, "")));
        assertTrue(book.isTrialMode());
        // With trialFlag at 0, trial mode is off even when the VIP menu and level are present.
        book.trialFlag = 0;
        assertFalse(book.isTrialMode());
    }
}
