/*
 * Builds form parameters for the portal's HTTP endpoints and sends them through HttpRequests. Each
 * call either returns the resulting Single for the caller to subscribe to, or subscribes at once
 * and reports to a ResponseListener. Most requests start from memberParams, add their own fields
 * and target url(path) under the configured base URL. Connectivity answers come from the system
 * ConnectivityManager combined with a process-wide stopped flag; the class also checks the local
 * menu table and classifies errors for retry.
 */
package com.bravano.vvportal.booksync;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.api.ApiUrl;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.login.session.Member;
import com.bravano.vvportal.model2.AlipayOrder;
import com.bravano.vvportal.request.http.FormPart;
import com.bravano.vvportal.request.http.HttpRequests;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;

public class ApiClient {

    /**
     * Returns a new mutable map on each call so callers can add fields. With no logged-in member
     * the map is empty, and the request goes out without member_id or token.
     */
    static Map<String, String> memberParams() {
        Map<String, String> params = new HashMap<>();
        Member member = BaseApplication.instance.getCurrentUser();
        if (member != null) {
            params.put("member_id", String.valueOf(member.id));
            params.put("token", member.token);
        }
        return params;
    }

    /**
     * Joins the configured base and the path with a slash, so base B and path order/create give
     * B/order/create.
     */
    static String url(String path) {
        return ApiUrl.getBaseUrl() + "/" + path;
    }

    /**
     * Subscribes immediately: a successful pair is split into its first and second values for
     * onResponse, and any error goes to onError.
     */
    private static void post(Single<Pair<String, Map<String, String>>> request, ResponseListener listener) {
        request.subscribe(pair -> listener.onResponse(pair.first, pair.second), listener::onError);
    }

    /**
     * Returns false when the service is missing, when there is no active network, or when that
     * network is not connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Volatile so that a stop set on one thread is seen by checks on other threads.
     */
    private static volatile boolean stopped;

    /**
     * Evaluates as !network || (withStop && stopped). With the network up and stopped set, passing
     * false returns false and passing true returns true.
     */
    public static boolean isOfflineMode(boolean withStop) {
        return !isNetworkAvailable() || withStop && stopped;
    }

    public static boolean canContinue() {
        return !isOfflineMode(true);
    }

    /**
     * Looks only at connectivity and ignores the stopped flag, unlike canContinue.
     */
    public static boolean shouldStop() {
        return !isNetworkAvailable();
    }

    public static void setStopped(boolean stop) {
        stopped = stop;
    }

    /**
     * Requires both a connection and a logged-in member.
     */
    public static boolean canRequest() {
        return isNetworkAvailable() && BaseApplication.instance.getCurrentUser() != null;
    }

    /**
     * The menu type counts as enabled when menu_list holds at least one row of that type; a null
     * cursor counts as disabled. The cursor is handed back through the connection.
     */
    public static boolean isApiEnabled(DbConnection conn, int menuType) {
        Cursor c = conn.query("menu_list", null, "menu_type =?", new String[]{String.valueOf(menuType)}, null, null, null);
        boolean enabled = c != null && c.getCount() > 0;
        conn.closeCursor(c);
        return enabled;
    }

    /**
     * Only socket timeouts count as retryable; other failures do not.
     */
    public static boolean isRetryableError(Throwable t) {
        return t instanceof SocketTimeoutException;
    }

    /**
     * Shared by both verify calls: member credentials plus the order number, sent to the given
     * path.
     */
    private static Single<Pair<String, Map<String, String>>> orderRequest(String path, AlipayOrder order) {
        Map<String, String> params = memberParams();
        params.put("order_no", order.orderNo);
        return HttpRequests.requestPairByUrl(url(path), params);
    }

    /**
     * Posts an order creation with the member credentials plus order, page, goods, cp order and
     * channel fields, and the outcome arrives through the listener.
     */
    public static void requestOrder(String orderParams, int orderMode, int pageId, int vvUserId, int paymentInfoId,
                                    int appId, ResponseListener listener, String cpOrderId, int payChannel, boolean isWx) {
        Map<String, String> params = memberParams();
        params.put("order_params", orderParams);
        params.put("order_mode", String.valueOf(orderMode));
        params.put("item_type", String.valueOf(orderMode));
        params.put("item_id", String.valueOf(appId));
        params.put("page_id", String.valueOf(pageId));
        params.put("period_goods_id", String.valueOf(paymentInfoId));
        params.put("cp_order_id", cpOrderId);
        params.put("pay_channel", String.valueOf(payChannel));
        post(HttpRequests.requestPairByUrl(url("order/create"), params), listener);
    }

    /**
     * Unlike the listener-based calls, this hands the Single back so the caller decides how to
     * subscribe.
     */
    public static Single<Pair<String, Map<String, String>>> verifyOrder(AlipayOrder order) {
        return orderRequest("order/verify", order);
    }

    public static Single<Pair<String, Map<String, String>>> verifyOrderV2(AlipayOrder order) {
        return orderRequest("order/verify2", order);
    }

    public static Single<Pair<String, Map<String, String>>> fetchOrderStatus() {
        return HttpRequests.requestPairByUrl(url("order/status"), memberParams());
    }

    public static void queryOrders(String orderNo, ResponseListener listener) {
        post(HttpRequests.requestPairByUrl(url("order/list"), memberParams()), listener);
    }

    public static void queryOrder(int pageId, String cpOrderId, ResponseListener listener) {
        Map<String, String> params = memberParams();
        params.put("page_id", String.valueOf(pageId));
        params.put("cp_order_id", cpOrderId);
        post(HttpRequests.requestPairByUrl(url("order/query"), params), listener);
    }

    /**
     * A File is uploaded as the avatar part under its own file name and raw bytes as avatar.png.
     * Any other value is sent as the string field value, and null becomes "null".
     */
    public static void editUserInfo(int infoType, Object value, ResponseListener listener) {
        Map<String, String> params = memberParams();
        params.put("type", String.valueOf(infoType));
        Map<String, FormPart> files = new HashMap<>();
        if (value instanceof File) {
            files.put("avatar", new FormPart(((File) value).getName(), (File) value));
        } else if (value instanceof byte[]) {
            files.put("avatar", new FormPart("avatar.png", (byte[]) value));
        } else {
            params.put("value", String.valueOf(value));
        }
        // Uses DefaultRequestSpec so that the file parts travel together with the form fields.
        post(HttpRequests.requestPair(new DefaultRequestSpec(url("user/edit"), params, files)), listener);
    }

    public static void postActivate(String code, ResponseListener listener) {
        Map<String, String> params = memberParams();
        params.put("code", code);
        post(HttpRequests.requestPairByUrl(url("activate"), params), listener);
    }

    public static void requestPage(String data, int id, long ts, ResponseListener listener) {
        Map<String, String> params = memberParams();
        params.put("data", data);
        params.put("id", String.valueOf(id));
        params.put("ts", String.valueOf(ts));
        post(HttpRequests.requestPairByUrl(url("personal/page"), params), listener);
    }

    public static void requestMessageList(String data, int start, ResponseListener listener) {
        Map<String, String> params = memberParams();
        params.put("data", data);
        params.put("start", String.valueOf(start));
        post(HttpRequests.requestPairByUrl(url("message/list"), params), listener);
    }

    public static void requestBook(int bookId, int companyId, String bookIdentifier, ResponseListener listener) {
        Map<String, String> params = memberParams();
        params.put("book_id", String.valueOf(bookId));
        params.put("company_id", String.valueOf(companyId));
        params.put("book_identifier", bookIdentifier);
        post(HttpRequests.requestPairByUrl(url("book"), params), listener);
    }

    public static void requestBookUpdate(int bookId, int companyId, String companyIdentifier, String bookIdentifier,
                                         long updateTime, ResponseListener listener) {
        Map<String, String> params = memberParams();
        params.put("book_id", String.valueOf(bookId));
        params.put("company_id", String.valueOf(companyId));
        params.put("company_identifier", companyIdentifier);
        params.put("book_identifier", bookIdentifier);
        params.put("update_time", String.valueOf(updateTime));
        post(HttpRequests.requestPairByUrl(url("book/update"), params), listener);
    }

    public static Single<Pair<String, Map<String, String>>> requestPair() {
        return HttpRequests.requestPairByUrl(url("book/pair"), memberParams());
    }

    /**
     * Each id list is joined with commas, so [3, 5] becomes "3,5", and inClass is sent as "1" or
     * "0".
     */
    public static void uploadNotes(int bookId, int lessonId, boolean inClass, List<Integer> added, List<Integer> updated,
                                   List<Integer> deleted, List<String> resourceIds, ResponseListener listener) {
        Map<String, String> params = memberParams();
        params.put("book_id", String.valueOf(bookId));
        params.put("lesson_id", String.valueOf(lessonId));
        params.put("in_class", inClass ? "1" : "0");
        params.put("added", TextUtils.join(",", added));
        params.put("updated", TextUtils.join(",", updated));
        params.put("deleted", TextUtils.join(",", deleted));
        params.put("resources", TextUtils.join(",", resourceIds));
        post(HttpRequests.requestPairByUrl(url("note/upload"), params), listener);
    }

    /**
     * Takes the member id and token as arguments instead of using memberParams, so the call does
     * not depend on the current member.
     */
    public static Single<Pair<String, Map<String, String>>> requestCourseCard(String courseId, String bookId, String token,
                                                                              String typeId, String userId, String deviceId) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", userId);
        params.put("token", token);
        params.put("course_id", courseId);
        params.put("book_id", bookId);
        params.put("type_id", typeId);
        params.put("device_id", deviceId);
        return HttpRequests.requestPairByUrl(url("course/card"), params);
    }

    public static Single<Pair<String, Map<String, String>>> requestCourseItems(int courseId) {
        Map<String, String> params = memberParams();
        params.put("course_id", String.valueOf(courseId));
        return HttpRequests.requestPairByUrl(url("course/items"), params);
    }

    public static Single<Pair<String, Map<String, String>>> submitCourseItem(int groupId, int itemId) {
        Map<String, String> params = memberParams();
        params.put("group_id", String.valueOf(groupId));
        params.put("item_id", String.valueOf(itemId));
        return HttpRequests.requestPairByUrl(url("course/item/submit"), params);
    }

    /**
     * trackId is sent under the item_id key.
     */
    public static Single<Pair<String, Map<String, String>>> fetchCourseItems(int groupId, int bookId, int trackId,
                                                                             int recordId, int type) {
        Map<String, String> params = memberParams();
        params.put("group_id", String.valueOf(groupId));
        params.put("book_id", String.valueOf(bookId));
        params.put("item_id", String.valueOf(trackId));
        params.put("record_id", String.valueOf(recordId));
        params.put("type", String.valueOf(type));
        return HttpRequests.requestPairByUrl(url("course/card/items"), params);
    }

    /**
     * Returns the Single for the caller to subscribe to, and the data string is sent unchanged.
     */
    public static Single<Pair<String, Map<String, String>>> uploadStatistics(String data) {
        Map<String, String> params = memberParams();
        params.put("data", data);
        return HttpRequests.requestPairByUrl(url("statistic/upload"), params);
    }

    public static Single<Pair<String, Map<String, String>>> uploadStudyRecords(String records) {
        Map<String, String> params = memberParams();
        params.put("records", records);
        return HttpRequests.requestPairByUrl(url("record/upload"), params);
    }
}
