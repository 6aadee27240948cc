/*
 * Closes the opened book through BaseApplication only when its id matches bookId; any other id
 * does nothing.
 */
package com.bravano.vvportal.loading;

import com.bravano.vvportal.BaseApplication;

public class LoadingHelper {

    public static void removeLoading(int bookId) {
        if (BaseApplication.instance.openedBookId == bookId) {
            BaseApplication.instance.onBookClosed();
        }
    }
}
