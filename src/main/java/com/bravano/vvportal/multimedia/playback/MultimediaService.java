package com.bravano.vvportal.multimedia.playback;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bravano.vvportal.model2.BookBase;

public class MultimediaService extends Service {

    private static BookBase currentBook;

    public static void onPurchased(int itemId, int itemType) {
        BookBase book = currentBook;
        if (book != null && book.id == itemId) {
            book.setPurchased(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
