/*
 * Wraps the app-wide LocalBroadcastManager so any class can register receivers and send in-process
 * broadcasts without holding a Context, always resolving it through BaseApplication.instance. Most
 * methods build an Intent with a fixed action string and optional extras and hand it to
 * sendBroadcast, so the action literals here must match the ones receivers register. onPaySuccess
 * is the one stateful path: it reads and clears payment flags on the application object, then fans
 * the result out as a broadcast, an EventBus event and, for series, a background database lookup
 * that sends a second broadcast.
 */
package com.bravano.vvportal.cache;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao2.BookBuilder;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.event.ViewerPaySuccessEvent;
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.model2.PaymentInfo;
import com.bravano.vvportal.purchase.PurchaseSuccessEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public final class BroadcastUtil {

    /**
     * A null receiver is ignored, so callers may unregister unconditionally even when registration
     * never happened.
     */
    public static void unregisterReceiver(BroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(BaseApplication.instance).unregisterReceiver(receiver);
        }
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        LocalBroadcastManager.getInstance(BaseApplication.instance).registerReceiver(receiver, intentFilter);
    }

    /**
     * LocalBroadcastManager queues the intent and runs matching receivers later on the main
     * thread, so this returns before any receiver runs, and the broadcast never leaves this
     * process.
     */
    public static void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(intent);
    }

    /**
     * Hops onto the application executor and from there posts to the main-thread handler, so
     * quit_viewer is sent on the main thread about 500 ms after the executor runs the task, never
     * synchronously with this call.
     */
    public static void sendQuitViewer() {
        BaseApplication.instance.executor.execute(() -> handler.postDelayed(() -> {
            sendBroadcast(new Intent("quit_viewer"));

        }, 500));
    }

    public static void sendBookClosed() {
        sendBroadcast(new Intent("book_closed"));
    }

    public static synchronized void sendBeenKick() {
        sendBroadcast(new Intent("been_kick"));
    }

    /**
     * Shares the update_item_list_success action with sendUpdateItemList and
     * sendUpdateItemListSuccess; receivers tell the three apart only by extras: this not-refresh
     * flag set to true, a PAGE_DATA_ID, or no extras at all.
     */
    public static void sendUpdateItemListNoRefresh() {
        Intent intent = new Intent("update_item_list_success");
        intent.putExtra("UPDATE_ITEM_LIST_SUCCESS_NOT_REFRESH_VIEW", true);
        sendBroadcast(intent);
    }

    public static void sendUpdateItemList() {
        sendBroadcast(new Intent("update_item_list_success"));
    }

    public static void sendHasGetBookDetail() {
        sendBroadcast(new Intent("has_get_book_detail"));
    }

    public static void sendAddCollToBs() {
        sendBroadcast(new Intent("add_coll_to_bs"));
    }

    public static void sendCancelDataFragTask() {
        sendBroadcast(new Intent("cancel_data_frag_task"));
    }

    public static void sendUpdateItemSuccess(int itemId, int itemType) {
        Intent intent = new Intent("update_item_success");
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("ITEM_TYPE", itemType);
        sendBroadcast(intent);
    }

    public static void sendUpdateItemListSuccess(int pageId) {
        Intent intent = new Intent("update_item_list_success");
        intent.putExtra("PAGE_DATA_ID", pageId);
        sendBroadcast(intent);
    }

    /**
     * The four collection add and delete broadcasts carry the item id under KEY_DETAIL_ITEM_ID,
     * the same key putDetailAndSend uses for payment broadcasts.
     */
    public static void sendBookDetailAddCollSuccess(int itemId) {
        Intent intent = new Intent("book_detail_add_coll_success");
        intent.putExtra("KEY_DETAIL_ITEM_ID", itemId);
        sendBroadcast(intent);
    }

    public static void sendBookDetailDelCollSuccess(int itemId) {
        Intent intent = new Intent("book_detail_del_coll_success");
        intent.putExtra("KEY_DETAIL_ITEM_ID", itemId);
        sendBroadcast(intent);
    }

    public static void sendSeriesDetailAddCollSuccess(int itemId) {
        Intent intent = new Intent("series_detail_add_coll_success");
        intent.putExtra("KEY_DETAIL_ITEM_ID", itemId);
        sendBroadcast(intent);
    }

    public static void sendSeriesDetailDelCollSuccess(int itemId) {
        Intent intent = new Intent("series_detail_del_coll_success");
        intent.putExtra("KEY_DETAIL_ITEM_ID", itemId);
        sendBroadcast(intent);
    }

    public static void sendPersonalSwitchToPurchase(boolean isBook) {
        Intent intent = new Intent("personal_switch_to_purchase");
        intent.putExtra("KEY_INDEPENDENT", isBook);
        sendBroadcast(intent);
    }

    public static void sendHasGotPurchase() {
        sendBroadcast(new Intent("has_got_purchase"));
    }

    public static void sendCloseSeriesDialog() {
        sendBroadcast(new Intent("close_series_dialog"));
    }

    public static void sendMultimediaPlayBtnEnable() {
        sendBroadcast(new Intent("multimedia_play_btn_enable"));
    }

    public static void sendNoWifiAlert(boolean forceShow) {
        Intent intent = new Intent("action_net_connection_no_wifi");
        intent.putExtra("FORCE_SHOW_NO_WIFI_ALERT", forceShow);
        sendBroadcast(intent);
    }

    public static void sendNoWifiDenyClick() {
        sendBroadcast(new Intent("action_no_wifi_deny_click"));
    }

    public static void sendRecRefreshDataToBs() {
        sendBroadcast(new Intent("rec_refresh_data_to_bs"));
    }

    /**
     * Chooses the channel from the application's viewerPayPending flag, which is consumed here: it
     * is cleared before branching, so a second call takes the regular path. Example: pending true
     * with a book item stores id and price on the app, posts ViewerPaySuccessEvent and broadcasts
     * viewer_book_pay_success; pending false with the same item clears viewerPaySuccess,
     * broadcasts book_pay_success, then posts PurchaseSuccessEvent and notifies MultimediaService.
     */
    public static void onPaySuccess(int itemId, int itemType, PaymentInfo price) {
        BaseApplication app = BaseApplication.instance;
        boolean isPayingBoughtWithAudio = app.viewerPayPending;

        app.viewerPayPending = false;
        if (isPayingBoughtWithAudio) {
            app.viewerPaySuccess = true;
            app.viewerPayItemId = itemId;
            app.viewerPayGoods = price;

            Intent intent = new Intent("viewer_book_pay_success");
            EventBus.getDefault().post(new ViewerPaySuccessEvent(itemId, itemType));
            putDetailAndSend(itemId, itemType, intent, price);

        } else {
            app.viewerPaySuccess = false;
            // The action is set only for book, media book or series types; any other type sends an
            // intent with no action but still with the detail extras.
            Intent intent = new Intent();
            if (GoodsTypeUtil.isBook(itemType) || GoodsTypeUtil.isMediaBook(itemType)) {
                intent.setAction("book_pay_success");
            } else if (GoodsTypeUtil.isSeries(itemType)) {
                intent.setAction("series_pay_success");
                // Series purchases also schedule a lookup of the series' book ids, whose broadcast
                // is sent later from the executor thread.
                sendSeriesBuySuccessForBooks(itemId);
            }
            putDetailAndSend(itemId, itemType, intent, price);

            EventBus.getDefault().post(new PurchaseSuccessEvent(itemId, itemType));
            MultimediaService.onPurchased(itemId, itemType);
        }
    }

    /**
     * Shared by both payment branches so every payment broadcast carries item id, item type and
     * the PaymentInfo under the same three keys.
     */
    private static void putDetailAndSend(int itemId, int itemType, Intent intent, PaymentInfo price) {
        intent.putExtra("KEY_DETAIL_ITEM_ID", itemId);
        intent.putExtra("KEY_DETAIL_ITEM_TYPE", itemType);
        intent.putExtra("KEY_DETAIL_PERIOD_GOODS", price);
        sendBroadcast(intent);
    }

    /**
     * The connection opened on the executor is always released in finally; a failed query is
     * logged and sends no broadcast at all.
     */
    private static void sendSeriesBuySuccessForBooks(int itemId) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            try {
                ArrayList<String> bookIds = BookBuilder.getInstance().getSeriesBookIds(db, String.valueOf(itemId));
                Intent intent = new Intent("series_buy_success_for_book");
                intent.putExtra("KEY_SERIES_BOOK_ID_LIST", bookIds);
                sendBroadcast(intent);
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Bound to the main looper at class load, so sendQuitViewer's delayed post runs on the UI
     * thread whichever executor thread schedules it.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
}
