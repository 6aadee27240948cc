/*
 * Exercises ItemStore's payment flows against the stub portal: creating orders, paying through
 * Alipay and WeChat, verifying notifications and syncing pending orders. Each test signs in, and
 * order() starts an order and waits for the order-info broadcast. Results are then read back as
 * broadcasts, as posted events, and as row counts in the local alipay, buy_record and book_shelf
 * tables. PayTask's result is static, so tearDown resets it to the cancelled status after every
 * test.
 */
package com.bravano.vvportal.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.PayTask;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.PortalTestSupport;
import com.bravano.vvportal.model2.AlipayOrder;
import com.bravano.vvportal.model2.PaymentInfo;
import com.bravano.vvportal.recharge.PayQueryCallback;
import com.bravano.vvportal.request.http.HttpRequests;
import com.bravano.vvportal.task.SaveRecordTask;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ItemStoreTest {

    /**
     * tearDown restores this cancelled status, so a success result set in one test does not carry
     * over into the next.
     */
    private static final String CANCELLED = "resultStatus={6001};memo={cancelled};result={}";

    private PortalTestSupport portal;

    private FragmentActivity activity;

    private final PaymentInfo plan = new PaymentInfo(0, 2, 1, 1, 0, 0, 0, 1, 0, 0, 0, 9.9, 12, 1, true, 0, 0, "", 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null, -1L, -1L, -1L, 0, 0, 0, 0);

    @Before
    public void setUp() throws Exception {
        // The four pay broadcasts that the tests wait for are passed to the portal here.
        portal = new PortalTestSupport("PAY_BC_GET_ORDER_INFO_SUCCESS", "PAY_BC_GET_ORDER_INFO_FAIL", "PAY_BC_PAY_FAIL",
                "PAY_BC_PAY_SUCCESS");
        portal.signIn("reader", "secret123");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        PayTask.setResult(CANCELLED);
        portal.close();
    }

    /**
     * Starts an order with the given client order id and pay channel. It then blocks until the
     * order-info success broadcast arrives and returns the AlipayOrder carried under
     * KEY_PAY_ENTITY.
     */
    private AlipayOrder order(String cpOrderId, int payChannel) throws Exception {
        ItemStore.startPayOrder(activity.getSupportFragmentManager(), "", 1, 2, "", 1, 0, "", 1, plan, "", "", "", "", 2,
                cpOrderId, payChannel, false);
        return (AlipayOrder) portal.awaitBroadcast("PAY_BC_GET_ORDER_INFO_SUCCESS").getSerializableExtra("KEY_PAY_ENTITY");
    }

    /**
     * Posts the fields used to query an order and returns the first element of the response pair.
     * That raw text is what processPayNotify is fed below.
     */
    private String queryText(String cpOrderId) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", "1");
        params.put("token", BaseApplication.instance.getCurrentUser().token);
        params.put("cp_order_id", cpOrderId);
        return HttpRequests.requestPairByUrl(portal.url("order/query"), params).blockingGet().first;
    }

    @Test
    public void alipayEndsUnpaidUnlessTheProviderAndServerSayPaid() throws Exception {
        AlipayOrder unpaid = order("cp-1", 1);
        // Creating the order already leaves a local row with pay_status 0.
        assertEquals(1, portal.count("alipay", "order_no = '" + unpaid.orderNo + "' AND pay_status = 0"));

        ItemStore.startAlipayPay(activity, unpaid);
        // With the cancelled status the payment fails, and the local order row is then removed
        // without any purchase record.
        portal.awaitBroadcast("PAY_BC_PAY_FAIL");
        portal.awaitEvent(PayFinishEvent.class);
        assertEquals(0, portal.count("alipay", "order_no = '" + unpaid.orderNo + "'"));
        assertEquals(0, portal.count("buy_record", "member_id = 1 AND id = 2"));

        AlipayOrder paid = order("cp-2", 1);
        // Both the server and the provider status 9000 must report paid. In the read below,
        // KEY_IS_DUPLICATE defaults to true, so a missing extra fails the check.
        portal.server.confirmPayment(paid.orderNo);
        PayTask.setResult("resultStatus={9000};memo={};result={}");
        ItemStore.startAlipayPay(activity, paid);

        assertFalse(portal.awaitBroadcast("PAY_BC_PAY_SUCCESS").getBooleanExtra("KEY_IS_DUPLICATE", true));
        assertEquals(0, portal.count("alipay", "order_no = '" + paid.orderNo + "'"));
        // A successful payment removes the pending row and adds both a purchase record and a shelf
        // entry for id 2, type 1.
        assertEquals(1, portal.count("buy_record", "member_id = 1 AND id = 2 AND type = 1"));
        assertEquals(1, portal.count("book_shelf", "member_id = 1 AND id = 2 AND type = 1"));
    }

    @Test
    public void wechatPayIsNotSentWithoutTheWechatApp() throws Exception {
        AlipayOrder order = order("cp-wx", 1);
        IWXAPI api = WXAPIFactory.createWXAPI(BaseApplication.instance, "wx0000000000000000");

        // Robolectric has no WeChat app, so the test expects nothing to be paid: payInProgress
        // stays set and the order stays unpaid.
        ItemStore.sendWechatPayRequest(order, api);

        assertFalse(api.isWXAppInstalled());
        assertTrue(BaseApplication.instance.payInProgress);
        assertEquals(1, portal.count("alipay", "order_no = '" + order.orderNo + "' AND pay_status = 0"));
        assertEquals(0, portal.count("buy_record", "member_id = 1 AND id = 2"));
    }

    @Test
    public void ordersAreVerifiedWithTheServerPerChannel() throws Exception {
        // Pay channel 2 with the final flag true is expected to fail order creation with error
        // code 0. The -1 default tells a missing extra apart from that code.
        ItemStore.startPayOrder(activity.getSupportFragmentManager(), "", 1, 2, "", 1, 0, "", 1, plan, "", "", "", "", 2,
                "cp-2a", 2, true);
        assertEquals(0, portal.awaitBroadcast("PAY_BC_GET_ORDER_INFO_FAIL").getIntExtra("KEY_WORKER_ERROR_CODE", -1));

        AlipayOrder verified = order("cp-3", 3);
        assertEquals(3, verified.payChannel);
        assertEquals(1, portal.count("alipay", "order_no = '" + verified.orderNo + "'"));

        portal.server.confirmPayment(verified.orderNo);
        // The server has already confirmed cp-3, so this notification is reported as a duplicate
        // success and the pending row is dropped.
        ItemStore.processPayNotify(queryText("cp-3"), 2, "", 1, 0, "", 1, plan, "", "", "", "", 2, null, "cp-3", 3, false);
        Intent duplicate = portal.awaitBroadcast("PAY_BC_PAY_SUCCESS");
        assertTrue(duplicate.getBooleanExtra("KEY_IS_DUPLICATE", false));
        assertEquals(0, portal.count("alipay", "order_no = '" + verified.orderNo + "'"));
    }

    @Test
    public void pendingOrdersAreSyncedAndPayResultsQueried() throws Exception {
        AlipayOrder open = order("cp-5", 1); // listed first: its re-save ends before the pending order is deleted
        AlipayOrder pending = order("cp-4", 1);
        portal.server.confirmPayment(pending.orderNo);

        // The sync runs in the background, so the loop polls up to 4 s (200 × 20 ms) for the
        // confirmed order's row to disappear.
        ItemStore.checkPendingOrders();
        for (int i = 0; i < 200 && portal.count("alipay", "order_no = '" + pending.orderNo + "'") > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, portal.count("alipay", "order_no = '" + pending.orderNo + "'"));
        assertEquals(1, portal.count("alipay", "order_no = '" + open.orderNo + "'"));

        // While cp-5 is unconfirmed, the query only posts PayVerifiedEvent with the order. Once it
        // is confirmed, the same query posts PayFinishEvent and removes the row.
        ItemStore.queryPayResult(2, new PayQueryCallback("cp-5"));
        assertEquals(open.orderNo, portal.awaitEvent(PayVerifiedEvent.class).payEntity.orderNo);
        portal.server.confirmPayment(open.orderNo);
        ItemStore.queryPayResult(2, new PayQueryCallback("cp-5"));
        portal.awaitEvent(PayFinishEvent.class);
        assertEquals(0, portal.count("alipay", "order_no = '" + open.orderNo + "'"));
    }

    @Test
    public void saveRecordTaskStoresAValidOrderAndReportsIt() throws Exception {
        AlipayOrder order = new AlipayOrder();
        order.orderNo = "local-1";
        order.memberId = 1;
        order.itemId = 3;
        order.type = 1;
        SaveRecordTask task = new SaveRecordTask(true, order);
        // get() waits for the background step, and idling the main looper runs the post-execute
        // step. The listener is attached only after both, yet the test still expects it to receive
        // the saved order.
        task.execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlipayOrder[] reported = new AlipayOrder[1];
        task.setListener((flag, saved) -> reported[0] = saved);

        assertEquals(order, reported[0]);
        assertEquals(1, portal.count("alipay", "order_no = 'local-1' AND member_id = 1 AND id = 3"));
    }
}
