package com.bravano.vvportal.multimedia.playback;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model2.BookBase;

public class MultimediaService extends Service {

    private static BookBase currentBook;

    public static void onPurchased(int itemId, int itemType) {
        BookBase book = currentBook;
        if (book != null && book.id == itemId) {
            book.setPurchased(true);
        }
    }

    public static BookBase getCurrentBook() {
        return currentBook;
    }

    public static void stopBookMedia(int bookId) {
        BookBase book = currentBook;
        if (book != null && book.id == bookId) {
            currentBook = null;
            BaseApplication.instance.stopService(new Intent(BaseApplication.instance, MultimediaService.class));
        }
    }

    public static void stopPlayback() {
        BookBase book = currentBook;
        if (book != null) {
            stopBookMedia(book.id);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
