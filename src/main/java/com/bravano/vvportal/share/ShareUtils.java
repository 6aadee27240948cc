/*
 * Builds share links on the API base URL, with item_type 1 for books and 2 for goods. For example,
 * book 57 gives <base>/share?item_type=1&id=57.
 */
package com.bravano.vvportal.share;

import com.bravano.vvportal.api.ApiUrl;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.model2.BookGoods;

public class ShareUtils {

    public static String getBookShareUrl(Book book) {
        return getShareUrl(1, book.id);
    }

    public static String getGoodsShareUrl(BookGoods goods) {
        return getShareUrl(2, goods.id);
    }

    private static String getShareUrl(int itemType, int id) {
        return ApiUrl.getBaseUrl() + "/share?item_type=" + itemType + "&id=" + id;
    }
}
