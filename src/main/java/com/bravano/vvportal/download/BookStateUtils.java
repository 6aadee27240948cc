package com.bravano.vvportal.download;

import com.bravano.vvportal.BaseApplication;

public class BookStateUtils {

    public static void clearState(int id) {
        BaseApplication app = BaseApplication.instance;
        if (app.pendingBookId == id) {
            app.pendingBookId = -1;
            app.pendingBookFlag = false;
        }
    }
}
