/*
 * Runs in-app purchases: it requests an order from the server, hands it to the Alipay SDK or the
 * WeChat API, verifies or records the outcome in the local purchase tables, and reports progress
 * to the UI. Outcomes go out two ways, as local broadcasts with PAY_BC_* actions and as EventBus
 * events, so screens may listen to either. Network and database work runs on the application's
 * executors, and tasks that touch the database open a connection and close it in finally. Static
 * helpers also derive purchase flags from PaymentInfo lists and show or hide tagged progress
 * dialogs.
 */
package com.bravano.vvportal.payment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.alipay.sdk.app.PayTask;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.booksync.ApiClient;
import com.bravano.vvportal.booksync.ApiRequests;
import com.bravano.vvportal.booksync.ResponseListener;
import com.bravano.vvportal.cache.BroadcastUtil;
import com.bravano.vvportal.database.dao2.PurchaseDao;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.database.sync.ShelfSync;
import com.bravano.vvportal.fragment.dialog.CommonProgressDialog;
import com.bravano.vvportal.fragment.dialog.PayProgressDialog;
import com.bravano.vvportal.goods.entity.TeamBuyRecord;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model2.AlipayOrder;
import com.bravano.vvportal.model2.BookBase;
import com.bravano.vvportal.model2.BuyRecord;
import com.bravano.vvportal.model2.PaymentInfo;
import com.bravano.vvportal.recharge.PayQueryCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.functions.Consumer;

/**
 * Has no fields and every method is static; the state it changes lives in
 * BaseApplication.instance, the purchase tables reached through PurchaseDao, and the PaymentInfo
 * or BookBase objects passed in.
 */
public class ItemStore {

    /**
     * A failed query, or orderIds containing orderId as a string, counts as purchased at once and
     * returns an empty id set, since detailInfo is then never read. Example: orderId 42 with
     * orderIds ["42"] gives (true, {}); with orderIds null it falls through to collectPayStatus.
     */
    public static Pair<Boolean, Set<String>> getPayStatus(int orderId, boolean queryFailed, ArrayList<String> orderIds,
                                                          ArrayList<PaymentInfo> detailInfo) {
        // 购买信息
        boolean isPurchased = false;
        Set<String> purchasedGoodsIds = new HashSet<>();
        if (queryFailed || (orderIds != null && !orderIds.isEmpty() && orderIds.contains(String.valueOf(orderId)))) {
            isPurchased = true;
        } else {
            Pair<Boolean, Set<String>> data = collectPayStatus(detailInfo);
            isPurchased = data.first;
            purchasedGoodsIds = data.second;
        }
        return new Pair<>(isPurchased, purchasedGoodsIds);
    }

    /**
     * Purchased becomes true if any item has hasTeamPurchase, while the id set is the union of
     * purchasedIds over all items, including items without a team purchase. Null or empty input
     * gives (false, empty set).
     */
    public static Pair<Boolean, Set<String>> collectPayStatus(ArrayList<PaymentInfo> items) {
        // 购买信息
        boolean isPurchased = false;
        Set<String> purchasedGoodsIds = new HashSet<>();

        if (items != null && !items.isEmpty()) {
            for (PaymentInfo item : items) {
                if (item.hasTeamPurchase) {
                    isPurchased = true;
                }
                purchasedGoodsIds.addAll(item.purchasedIds);
            }
        }

        return new Pair<>(isPurchased, purchasedGoodsIds);
    }

    /**
     * Returns the first item whose periodGoodsId equals orderId, or null when bookBase, its
     * payItems or a match is missing.
     */
    public static PaymentInfo findOrderItem(BookBase bookBase, int orderId) {
        if (bookBase != null && bookBase.payItems != null) {
            for (PaymentInfo item : bookBase.payItems) {
                if (item.periodGoodsId == orderId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Two passes give unpaid items priority: the first unpaid item wins even if a payable item
     * comes earlier, and the first payable item is returned only when none is unpaid. A null list
     * or no match gives null.
     */
    public static PaymentInfo findPayableItem(List<PaymentInfo> list) {
        PaymentInfo info = null;
        if (list != null) {
            for (PaymentInfo item : list) {
                if (item.isUnpaid()) {
                    info = item;
                    break;
                }
            }
        }
        if (info == null && list != null) {
            for (PaymentInfo item : list) {
                if (item.isPayable()) {
                    info = item;
                    break;
                }
            }
        }
        return info;
    }

    private static void postFinishEvent() {
        EventBus.getDefault().post(new PayFinishEvent());
    }

    private static void postPaidEvent(AlipayOrder alipayOrder) {
        EventBus.getDefault().post(new PayPaidEvent(alipayOrder));
    }

    private static void postVerifiedEvent(AlipayOrder alipayOrder) {
        EventBus.getDefault().post(new PayVerifiedEvent(alipayOrder));
    }

    /**
     * Confirm and fail broadcasts also post PayFinishEvent and the success broadcast posts
     * PayPaidEvent, so EventBus subscribers see the outcome; the order-info broadcasts post no
     * event.
     */
    private static void broadcastPayConfirm() {
        Intent i1 = new Intent();
        i1.setAction("PAY_BC_PAY_CONFIRM");
        BroadcastUtil.sendBroadcast(i1);
        postFinishEvent();
    }

    public static void broadcastPaySuccess(AlipayOrder alipayOrder, boolean sendEvent) {
        Intent i1 = new Intent();
        i1.setAction("PAY_BC_PAY_SUCCESS");
        i1.putExtra("KEY_PAY_ENTITY", alipayOrder);
        // Within this class, true is passed only when verifyPayWithServer finds an order already
        // at payStatus 2; every other caller here passes false.
        i1.putExtra("KEY_IS_DUPLICATE", sendEvent);
        BroadcastUtil.sendBroadcast(i1);
        postPaidEvent(alipayOrder);
    }

    public static void broadcastPayFail() {
        Intent i1 = new Intent();
        i1.setAction("PAY_BC_PAY_FAIL");
        BroadcastUtil.sendBroadcast(i1);
        postFinishEvent();
    }

    private static void broadcastOrderInfo(AlipayOrder alipayOrder) {
        Intent i1 = new Intent();
        i1.setAction("PAY_BC_GET_ORDER_INFO_SUCCESS");
        i1.putExtra("KEY_PAY_ENTITY", alipayOrder);
        BroadcastUtil.sendBroadcast(i1);
    }

    /**
     * Within this class the code is 0, except after a channel-3 verification, which forwards the
     * server's retCode.
     */
    static void broadcastOrderInfoFail(int errCode) {
        Intent i1 = new Intent();
        i1.setAction("PAY_BC_GET_ORDER_INFO_FAIL");
        i1.putExtra("KEY_WORKER_ERROR_CODE", errCode);
        BroadcastUtil.sendBroadcast(i1);
    }

    static void notifyFinish() {
        postFinishEvent();
    }

    static void notifyOrderInfoFail(int errCode) {
        broadcastOrderInfoFail(errCode);
    }

    /**
     * Times are seconds since the epoch, like now. A time-limited, unrefunded record is invalid
     * while now is before refundDate; otherwise the window from startDate to successfulBuyEndDate
     * applies, inclusive at both ends, unless the end is the sentinel. Example: start 1000, end
     * 2000 gives true at now 2000 and false at 2001.
     */
    public static boolean isPayValid(long startDate, long endDate,
                                     long successfulBuyEndDate, long refundDate, int tradeStatus, int buyType) {
        boolean isTimeLimitBuyRecord = BuyRecord.isTimeLimited(buyType);
        boolean isRefundTradeStatus = BuyRecord.isRefunded(tradeStatus);

        long now = System.currentTimeMillis() / 1000;
        // 限时购买且未退款时，早于 refundDate 视为无效
        if (isTimeLimitBuyRecord && !isRefundTradeStatus && now < refundDate) {
            return false;
        } else if (successfulBuyEndDate != 9999999999L) {
            // 9999999999 表示永久有效
            return (now >= startDate && now <= successfulBuyEndDate);
        }

        return true;
    }

    /**
     * Channel 2 verifies through verifyOrder and treats retCode 1 as paid. For other channels an
     * order already at payStatus 2 is finalized at once; channel 3 otherwise verifies through
     * verifyOrderV2 and saves the order only on retCode 1, and any remaining channel saves it with
     * no server call. Rejections and request errors delete the local order and broadcast an
     * order-info failure.
     */
    private static void verifyPayWithServer(final DbConnection dbConnection, final AlipayOrder alipayOrder,
                                            final int orderId, final int status, final int vvUserId, final PaymentInfo paymentInfo) throws UnsupportedEncodingException, JSONException {
        Consumer<Throwable> errorCallback = t -> updateLocalPayState(orderId, status, vvUserId, paymentInfo, dbConnection);
        int payChannel = alipayOrder.payChannel;
        if (payChannel == 2) {
            ApiClient.verifyOrder(alipayOrder)
                    .subscribe(pair -> {
                                int retCode = ApiRequests.parsePaidStatus(pair.first, pair.second);
                                if (retCode == 1) {
                                    markOrderPaid(dbConnection, alipayOrder);
                                    broadcastPaySuccess(alipayOrder, false);
                                } else {
                                    updateLocalPayState(orderId, status, vvUserId, paymentInfo, dbConnection);
                                }
                            }
                            , errorCallback);
        } else {
            // The return stops markPaidLocally from saving the order again after markOrderPaid has
            // just deleted it.
            if (alipayOrder.payStatus == 2) {
                markOrderPaid(dbConnection, alipayOrder);
                broadcastPaySuccess(alipayOrder, true);
                return;
            }
            if (payChannel == 3) {
                ApiClient.verifyOrderV2(alipayOrder)
                        .subscribe(pair -> {
                                    // Unlike channel 2, a retCode other than 1 becomes the
                                    // broadcast error code instead of 0.
                                    int retCode = ApiRequests.parseVerifyStatus(pair.first, pair.second);
                                    if (retCode == 1) {
                                        markPaidLocally(dbConnection, alipayOrder);
                                    } else {
                                        updateLocalPayStateAndNotify(orderId, status, vvUserId, paymentInfo, dbConnection, retCode);
                                    }
                                }
                                , errorCallback);
            } else {
                markPaidLocally(dbConnection, alipayOrder);
            }
        }
    }

    /**
     * Stores the order and broadcasts it as order info; unlike markOrderPaid it deletes nothing
     * and touches no shelf.
     */
    private static void markPaidLocally(final DbConnection dbConnection, AlipayOrder alipayOrder) {
        PurchaseDao.getInstance().saveAlipayOrder(dbConnection, alipayOrder);
        broadcastOrderInfo(alipayOrder);
    }

    static void updateLocalPayState(int appId, int status, int vvUserId, PaymentInfo paymentInfo, DbConnection dbConnection) {
        updateLocalPayStateAndNotify(appId, status, vvUserId, paymentInfo, dbConnection, 0);
    }

    /**
     * The delete is keyed by status, appId, the item's periodGoodsId and vvUserId, so paymentInfo
     * must not be null.
     */
    private static void updateLocalPayStateAndNotify(int appId, int status, int vvUserId, PaymentInfo paymentInfo, DbConnection dbConnection, int workerErrCode) {
        PurchaseDao.getInstance().deleteAlipayOrder(dbConnection, status, appId, paymentInfo.periodGoodsId, vvUserId);
        broadcastOrderInfoFail(workerErrCode);
    }


    /**
     * Runs on the network executor because PayTask.pay blocks until the Alipay flow returns.
     * Result 9000 finalizes the order and broadcasts success, 8000 keeps the order with pay status
     * 4 and broadcasts a confirm, and any other result deletes the order and broadcasts failure.
     */
    public static void startAlipayPay(final Activity activity, final AlipayOrder alipayOrder) {
        BaseApplication.instance.netExecutor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openConnection();
            try {
                String payInfo = "";
                // RSA appends the quoted sign and sign_type to orderInfo, RSA2 passes orderInfo
                // unchanged, and any other or null sign_type leaves payInfo empty.
                if (alipayOrder.sign_type != null && alipayOrder.sign_type.equals("RSA")) {
                    payInfo = alipayOrder.orderInfo + "&sign=\"" + alipayOrder.sign + "\"&sign_type=\"" + alipayOrder.sign_type + "\"";
                } else if (alipayOrder.sign_type != null && alipayOrder.sign_type.equals("RSA2")) {
                    payInfo = alipayOrder.orderInfo;
                }
                PayTask alipay = new PayTask(activity);
                // Raised before pay and never cleared in this class; sendWechatPayRequest sets it
                // the same way.
                BaseApplication.instance.payInProgress = true;
                String payResult = alipay.pay(payInfo, true);
                PayResult payResultObj = new PayResult(payResult);
                String resultStatus = payResultObj.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {
                    markOrderPaid(dbConnection, alipayOrder);
                    broadcastPaySuccess(alipayOrder, false);
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    PurchaseDao.getInstance().updateAlipayPayStatus(dbConnection, alipayOrder, 4);
                    broadcastPayConfirm();
                } else {
                    PurchaseDao.getInstance().deleteOrder(dbConnection, alipayOrder);
                    broadcastPayFail();
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                broadcastPayFail();
                // Failure is broadcast before the delete so the UI hears of it even if the delete
                // throws; the inner catch keeps that second error inside the task.
                try {
                    PurchaseDao.getInstance().deleteOrder(dbConnection, alipayOrder);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } finally {
                DatabaseManager.getInstance().closeConnection();
            }
        });
    }

    /**
     * The cast throws if another fragment type holds this tag; with no dialog attached nothing
     * happens.
     */
    public static void dismissCommonProgress(FragmentManager fm) {
        DialogFragment old1 = (CommonProgressDialog) fm.findFragmentByTag("FRAG_COMMON_PROGRESS");
        if (old1 != null) {
            old1.dismiss();
        }
    }

    /**
     * Reusing the tag as the lookup key keeps a second dialog from being shown while one is
     * attached.
     */
    public static void showCommonProgress(FragmentManager fm) {
        CommonProgressDialog old = (CommonProgressDialog) fm.findFragmentByTag("FRAG_COMMON_PROGRESS");
        if (old == null) {
            CommonProgressDialog commonProgressDialog = CommonProgressDialog.newInstance();
            commonProgressDialog.show(fm, "FRAG_COMMON_PROGRESS");
        }
    }

    /**
     * The pay dialog is shown first, so it is up whether the request is queued or fails at once.
     * Without a current user no request is sent and failure code 0 is broadcast; the dialog is not
     * dismissed here.
     */
    public static void startPayOrder(FragmentManager fm, String orderParams, int orderMode, int pageId, String jumpUUID,
                                     int vvUserId, int orderPage, String cpUid, int bookType, PaymentInfo paymentInfo,
                                     String orderData, String pageParam, String itemData, String useIntegral, int appId,
                                     String cpOrderId, int payChannel, boolean isWx) {
        showPayProgress(fm);
        if (BaseApplication.instance.getCurrentUser() != null) {
            BaseApplication.instance.netExecutor.execute(new OrderInfoRunnable(orderParams, orderMode, pageId, vvUserId,
                    paymentInfo, appId, jumpUUID, orderPage, cpUid, bookType, orderData, pageParam, itemData,
                    useIntegral, cpOrderId, payChannel, isWx));
        } else {
            broadcastOrderInfoFail(0);
        }
    }

    /**
     * A response goes to runPayNotify with its body and headers, and a listener error broadcasts
     * failure code 0. paymentInfo is read inside the try, so a null one, like any exception while
     * building the request, is logged and reported the same way.
     */
    static void fetchOrderInfo(String orderParams, int orderMode, int pageId, int vvUserId, PaymentInfo paymentInfo,
                               int appId, String jumpUUID, int orderPage, String cpUid, int bookType, String orderData,
                               String pageParam, String itemData, String useIntegral, String cpOrderId, int payChannel,
                               boolean isWx) {
        try {
            ApiClient.requestOrder(orderParams, orderMode, pageId, vvUserId, paymentInfo.periodGoodsId, appId, new ResponseListener() {
                @Override
                public void onResponse(String response, Map<String, String> headers) {
                    ItemStore.runPayNotify(response, pageId, jumpUUID, vvUserId, orderPage, cpUid, bookType,
                            paymentInfo, orderData, pageParam, itemData, useIntegral, appId, headers, cpOrderId,
                            payChannel, isWx);
                }

                @Override
                public void onError(Throwable t) {
                    ItemStore.notifyOrderInfoFail(0);
                }
            }, cpOrderId, payChannel, isWx);
        } catch (Exception e) {
            ErrorLogger.log(e);
            broadcastOrderInfoFail(0);
        }
    }

    /**
     * Moves parsing and verification onto the network executor instead of running them in the
     * listener callback; the response body travels as cookie, the headers as thirdAppInfo.
     */
    private static void runPayNotify(String cookie, int pageId, String jumpUUID, int vvUserId, int orderPage,
                                     String cpUid, int bookType, PaymentInfo paymentInfo, String orderData, String pageParam,
                                     String itemData, String useIntegral, int appId, Map<String, String> thirdAppInfo,
                                     String cpOrderId, int payChannel, boolean isWx) {
        BaseApplication.instance.netExecutor.execute(new PayNotifyRunnable(cookie, pageId, jumpUUID, vvUserId, orderPage,
                cpUid, bookType, paymentInfo, orderData, pageParam, itemData, useIntegral, appId, thirdAppInfo, cpOrderId, payChannel, isWx));
    }

    /**
     * A null parsed order, or any exception while parsing or verifying, deletes the local order
     * and broadcasts failure. The outer finally closes the connection even if that cleanup throws.
     */
    static void processPayNotify(String cookie, int pageId, String jumpUUID, int vvUserId, int orderPage,
                                 String cpUid, int bookType, PaymentInfo paymentInfo, String orderData, String pageParam,
                                 String itemData, String useIntegral, int appId, Map<String, String> thirdAppInfo,
                                 String cpOrderId, int payChannel, boolean isWx) {
        DbConnection dbConnection = DatabaseManager.getInstance().openConnection();
        try {
            try {
                AlipayOrder alipayOrder = ApiRequests.parsePayOrder(dbConnection, cookie, pageId, jumpUUID, vvUserId,
                        orderPage, cpUid, bookType, paymentInfo, orderData, pageParam, itemData, useIntegral, appId,
                        thirdAppInfo, cpOrderId, payChannel, isWx);
                if (alipayOrder != null) {
                    verifyPayWithServer(dbConnection, alipayOrder, pageId, vvUserId, bookType, paymentInfo);
                } else {
                    updateLocalPayState(pageId, vvUserId, bookType, paymentInfo, dbConnection);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                updateLocalPayState(pageId, vvUserId, bookType, paymentInfo, dbConnection);
            }
        } finally {
            DatabaseManager.getInstance().closeConnection();
        }
    }

    public static void showPayProgress(FragmentManager fm) {
        PayProgressDialog pre = (PayProgressDialog) fm.findFragmentByTag("FRAG_PAY_PROGRESS");

        if (pre == null) {
            PayProgressDialog dialog = PayProgressDialog.newInstance();
            dialog.show(fm, "FRAG_PAY_PROGRESS");
        }
    }

    public static void dismissPayProgress(FragmentManager fm) {
        DialogFragment old1 = (PayProgressDialog) fm.findFragmentByTag("FRAG_PAY_PROGRESS");
        if (old1 != null) {
            old1.dismiss();
        }
    }

    /**
     * With no buyRecords the old purchasedIds stay but hasTeamPurchase is still reset to false.
     * Otherwise ids are rebuilt from purchased records, and only a purchased and valid record sets
     * the flag. Example: A (purchased, valid, ids 1,2) and B (not purchased, id 3) give {1,2} and
     * true.
     */
    public static boolean updatePurchaseFlag(PaymentInfo paymentInfo) {
        boolean hasTeam = false;
        if (!paymentInfo.buyRecords.isEmpty()) {
            paymentInfo.purchasedIds.clear();
            for (TeamBuyRecord teamBuyRecord : paymentInfo.buyRecords) {
                if (teamBuyRecord.purchased) {
                    paymentInfo.purchasedIds.addAll(teamBuyRecord.goodsIds);
                    if (teamBuyRecord.isValid()) {
                        hasTeam = true;
                    }
                }
            }
        }
        paymentInfo.hasTeamPurchase = hasTeam;
        return hasTeam;
    }

    /**
     * The user id is read on the calling thread and the pending check runs on the database
     * executor; a failed lookup is logged and treated as no pending order. queryAndSyncOrder uses
     * its own connection, so this one is not shared.
     */
    public static void checkPendingOrders() {
        if (BaseApplication.instance.getCurrentUser() == null) {
            return;
        }

        final int vvUserId = BaseApplication.instance.getCurrentUser().id;

        BaseApplication.instance.dbExecutor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openConnection();
            try {
                boolean changed = false;
                try {
                    changed = PurchaseDao.getInstance().hasPendingAlipayOrder(dbConnection, vvUserId);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                if (changed && ApiClient.isNetworkAvailable()) {
                    queryAndSyncOrder(vvUserId);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                DatabaseManager.getInstance().closeConnection();
            }
        });
    }

    /**
     * Saving runs as a separate network task with its own connection rather than inside the
     * listener. Request errors are ignored, so stored orders stay unchanged until a later sync.
     */
    public static void queryAndSyncOrder(final int vvUserId) {
        BaseApplication.instance.netExecutor.execute(() -> {
            try {
                ApiClient.queryOrders(null, new ResponseListener() {
                    @Override
                    public void onResponse(String response, Map<String, String> headers) {
                        BaseApplication.instance.netExecutor.execute(() -> {
                                    DbConnection dbConnection1 = DatabaseManager.getInstance().openConnection();
                                    try {
                                        ApiRequests.saveOrderInfo(dbConnection1, response, vvUserId);
                                    } catch (Exception e) {
                                        ErrorLogger.log(e);
                                    } finally {
                                        DatabaseManager.getInstance().closeConnection();
                                    }
                                }
                        );
                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                });
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }

    /**
     * Request errors and exceptions both post PayFinishEvent so subscribers see the flow end; a
     * response goes to handleOrderResult.
     */
    public static void queryPayResult(final int pageId, final PayQueryCallback payQueryCallback) {
        BaseApplication.instance.netExecutor.execute(() -> {
            try {
                ApiClient.queryOrder(pageId, payQueryCallback.cpOrderId, new ResponseListener() {
                    @Override
                    public void onResponse(String responseStr, Map<String, String> headers) {
                        handleOrderResult(responseStr, headers, payQueryCallback);
                    }

                    @Override
                    public void onError(Throwable t) {
                        postFinishEvent();
                    }
                });
            } catch (Exception e) {
                postFinishEvent();
                e.printStackTrace();
            }
        });
    }

    /**
     * A null order or payStatus 2 deletes any stored copy and posts PayFinishEvent; any other
     * status saves the order and posts PayVerifiedEvent. Exceptions are not logged, only turned
     * into PayFinishEvent.
     */
    private static void handleOrderResult(String responseStr, Map<String, String> headers, final PayQueryCallback payQueryCallback) {
        BaseApplication.instance.netExecutor.execute(() -> {
                    DbConnection dbConnection = DatabaseManager.getInstance().openConnection();
                    try {
                        AlipayOrder order = ApiRequests.parseOrderResult(dbConnection, responseStr, headers, payQueryCallback);
                        if (order == null || order.payStatus == 2) {
                            if (order != null) {
                                PurchaseDao.getInstance().deleteOrder(dbConnection, order);
                            }
                            postFinishEvent();
                        } else {
                            PurchaseDao.getInstance().saveAlipayOrder(dbConnection, order);
                            postVerifiedEvent(order);
                        }
                    } catch (Exception e) {
                        postFinishEvent();
                    } finally {
                        DatabaseManager.getInstance().closeConnection();
                    }
                }
        );
    }

    /**
     * On success the order info is saved for vvUserId, with only JSON errors logged. On failure it
     * calls itself again at once when ApiClient reports the error as retryable; other errors end
     * the chain.
     */
    public static void retryFetchOrderStatus(final int vvUserId) {
        try {
            ApiClient.fetchOrderStatus()
                    .subscribe(pair -> {
                                DbConnection dbConnection = DatabaseManager.getInstance().openConnection();

                                try {
                                    ApiRequests.saveOrderInfo(dbConnection, pair.first, vvUserId);
                                } catch (JSONException e) {
                                    ErrorLogger.log(e);
                                } finally {
                                    DatabaseManager.getInstance().closeConnection();
                                }
                            }, e -> {
                                if (ApiClient.isRetryableError(e)) {
                                    retryFetchOrderStatus(vvUserId);
                                }
                            }
                    );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing happens unless success is true. Server status 1 with local status 2 is only logged;
     * server 2 with local 1 flags a sync, and at most one queryAndSyncOrder runs after the loop,
     * however many items differ.
     */
    public static void checkPurchaseMismatch(DbConnection dbConnection, int vvUserId, ArrayList<PaymentInfo> paymentInfoList, boolean success) {
        if (success) {
            boolean broadcastNeeded = false;
            for (PaymentInfo paymentInfo : paymentInfoList) {
                int localStatus = PurchaseDao.getInstance().getPurchaseStatus(dbConnection, paymentInfo.periodGoodsId);
                if (paymentInfo.buyStatus == 1) {
                    if (localStatus == 2) {
                        ErrorLogger.log(new IllegalArgumentException("server purchase false, local purchase true"));
                    }
                } else if (paymentInfo.buyStatus == 2){
                    if (localStatus == 1) {
                        broadcastNeeded = true;
                    }
                }
            }
            if (broadcastNeeded) {
                queryAndSyncOrder(vvUserId);
            }
        }
    }

    /**
     * The stored order is deleted first. Only an order not yet isPurchased also refreshes order
     * status for memberId and goes onto the shelf.
     */
    public static void markOrderPaid(DbConnection dbConnection, AlipayOrder alipayOrder) {
        PurchaseDao.getInstance().deleteOrder(dbConnection, alipayOrder);
        if (!alipayOrder.isPurchased()) {
            retryFetchOrderStatus(alipayOrder.memberId);
            ShelfSync.addToShelf(dbConnection, alipayOrder.memberId, alipayOrder.itemId, alipayOrder.productCode, alipayOrder.version, alipayOrder.identifier, alipayOrder.type, null, true);
        }
    }

    /**
     * collectPayStatus reads hasTeamPurchase and purchasedIds, not buyStatus, so setting buyStatus
     * 2 does not by itself change the flag. A book already purchased keeps its ids.
     */
    public static void refreshOrderPayState(BookBase data, PaymentInfo paymentInfo) {
        if (data != null && data.payItems != null && !data.payItems.isEmpty()) {
            if (paymentInfo != null) {
                PaymentInfo targetPaymentInfo = ItemStore.findOrderItem(data, paymentInfo.periodGoodsId);
                if (targetPaymentInfo != null) {
                    targetPaymentInfo.buyStatus = 2;
                }
            }

            if (!data.isPurchased()) {
                Pair<Boolean, Set<String>> purchaseStatus = ItemStore.collectPayStatus(data.payItems);
                data.setPurchased(purchaseStatus.first);
                data.purchasedGoodsIds = purchaseStatus.second;
            }
        }
    }

    /**
     * The numeric timestamp becomes the string PayReq holds, and payInProgress is raised before
     * sendReq, as in startAlipayPay.
     */
    public static void sendWechatPayRequest(AlipayOrder alipayOrderInfo, IWXAPI wxapi) {
        PayReq request = new PayReq();
        request.appId = "-1";
        request.partnerId = alipayOrderInfo.partnerId;
        request.prepayId = alipayOrderInfo.prepayId;
        request.packageValue = alipayOrderInfo.packageValue;
        request.nonceStr = alipayOrderInfo.nonceStr;
        request.timeStamp = String.valueOf(alipayOrderInfo.timestamp);
        request.sign = alipayOrderInfo.sign;
        BaseApplication.instance.payInProgress = true;
        wxapi.sendReq(request);
    }

    public static void saveOrder(DbConnection dbConnection, AlipayOrder order) {
        PurchaseDao.getInstance().saveAlipayOrder(dbConnection, order);
    }
}
