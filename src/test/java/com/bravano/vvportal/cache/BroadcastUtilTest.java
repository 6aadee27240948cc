/*
 * Checks that BroadcastUtil.onPaySuccess sends a broadcast and event matching the paid item's
 * type. The test follows a single book and a series, whose book ids come from the series table. It
 * then repeats the book payment while a viewer payment is pending, which switches to the viewer
 * broadcast and event and sets the viewer flags on BaseApplication.
 */
package com.bravano.vvportal.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.PortalTestSupport;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.event.ViewerPaySuccessEvent;
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.purchase.PurchaseSuccessEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BroadcastUtilTest {

    private PortalTestSupport portal;

    @Before
    public void setUp() throws Exception {
        portal = new PortalTestSupport("book_pay_success", "series_pay_success", "series_buy_success_for_book",
                "viewer_book_pay_success");
    }

    @After
    public void tearDown() throws Exception {
        portal.close();
    }

    @Test
    public void paySuccessIsFannedOutByItemTypeOrToThePendingViewer() throws Exception {
        BroadcastUtil.onPaySuccess(4, GoodsTypeUtil.BOOK, null);
        assertEquals(4, portal.awaitBroadcast("book_pay_success").getIntExtra("KEY_DETAIL_ITEM_ID", 0));
        assertEquals(4, portal.awaitEvent(PurchaseSuccessEvent.class).itemId);

        // The series row stores its books as "5,6", which comes back as the list [5, 6] in the
        // per-book broadcast.
        DatabaseManager.getInstance().openDatabase().execSQL("INSERT INTO series (series_id, series_book_id) VALUES (8, '5,6')");
        DatabaseManager.getInstance().closeDatabase();
        BroadcastUtil.onPaySuccess(8, GoodsTypeUtil.SERIES, null);
        portal.awaitBroadcast("series_pay_success");
        assertEquals("[5, 6]", portal.awaitBroadcast("series_buy_success_for_book")
                .getStringArrayListExtra("KEY_SERIES_BOOK_ID_LIST").toString());

        // With viewerPayPending set, paying book 9 sends the viewer broadcast and records 9 as
        // viewerPayItemId.
        BaseApplication.instance.viewerPayPending = true;
        BroadcastUtil.onPaySuccess(9, GoodsTypeUtil.BOOK, null);
        portal.awaitBroadcast("viewer_book_pay_success");
        assertEquals(9, portal.awaitEvent(ViewerPaySuccessEvent.class).itemId);
        assertTrue(BaseApplication.instance.viewerPaySuccess);
        assertEquals(9, BaseApplication.instance.viewerPayItemId);
    }
}
