/*
 * Broadcasts BookUpdateHandler's load-failed action with the book id under "KEY_BOOK_ID", the same
 * key ProgressReporter uses.
 */
package com.bravano.vvportal.loading;

import android.content.Intent;

import com.bravano.vvportal.cache.BroadcastUtil;
import com.bravano.vvportal.update.BookUpdateHandler;

public class LoadingNotifier {

    public static void notifyError(int bookId) {
        BroadcastUtil.sendBroadcast(new Intent(BookUpdateHandler.ACTION_LOAD_FAILED).putExtra("KEY_BOOK_ID", bookId));
    }
}
