package com.bravano.vvportal.download;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.cache.BroadcastUtil;
import com.bravano.vvportal.goods.GoodsTypeUtil;

public class BookStateUtils {

    public static void clearState(int id) {
        BaseApplication app = BaseApplication.instance;
        if (app.pendingBookId == id) {
            app.pendingBookId = -1;
            app.pendingBookFlag = false;
        }
    }

    public static void updateBookState(int bookId) {
        BroadcastUtil.sendUpdateItemSuccess(bookId, GoodsTypeUtil.BOOK);
    }
}
