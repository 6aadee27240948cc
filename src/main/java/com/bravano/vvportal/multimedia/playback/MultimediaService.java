/*
 * A service that plays one lesson stream at a time for a book. The static start method stores a
 * PlaybackBundle in a static field, and onStartCommand takes it and clears it. The chosen URL is
 * served from a local HLS server when getShdFile of the encrypted cache folder exists, and
 * otherwise from a remote playlist URL built with the current user's token. The static currentBook
 * lets other code check, mark as purchased or stop the playing book without binding. Playback
 * starts when the controller reports prepared, and an error releases the player and stops the
 * service.
 */
package com.bravano.vvportal.multimedia.playback;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model2.BookBase;
import com.bravano.vvportal.multimedia.hls.cache.HlsLocalServer;
import com.bravano.vvportal.multimedia.playback.engine.AudioFocusHelper;
import com.bravano.vvportal.multimedia.playback.engine.PlaybackController;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;
import com.bravano.vvportal.multimedia.player.PlaybackBundle;

import java.io.File;
import java.io.IOException;

public class MultimediaService extends Service implements PlaybackController.PlaybackListener,
        AudioFocusHelper.AudioFocusCallback {

    /**
     * Static so it can be reached without binding; it is cleared by stopBookMedia and onError.
     */
    private static BookBase currentBook;

    /**
     * Hand-off slot between start and onStartCommand; a second start before the command runs
     * overwrites the first bundle.
     */
    private static PlaybackBundle pendingBundle;

    private PlaybackController controller;

    private HlsLocalServer localServer;

    public static void onPurchased(int itemId, int itemType) {
        BookBase book = currentBook;
        // Applies only when the id matches the current book; itemType is not used.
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
            // Cleared before stopService, so getCurrentBook returns null right away.
            currentBook = null;
            BaseApplication.instance.stopService(new Intent(BaseApplication.instance, MultimediaService.class));
        }
    }

    public static void start(Context context, PlaybackBundle bundle) {
        pendingBundle = bundle;
        context.startService(new Intent(context, MultimediaService.class));
    }

    public static void stopPlayback() {
        BookBase book = currentBook;
        if (book != null) {
            stopBookMedia(book.id);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service acts as the context, the playback listener and the audio focus callback.
        controller = new PlaybackController(this, this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PlaybackBundle bundle = pendingBundle;
        // Taken and cleared so that each bundle is played at most once.
        pendingBundle = null;
        // Nothing plays when the bundle, the media or its URL list is missing, or when the index
        // is past the end, e.g. index 3 with 3 URLs.
        if (bundle != null && bundle.media != null && bundle.media.urlList != null && bundle.index < bundle.media.urlList.size()) {
            play(bundle.book, bundle.media.urlList.get(bundle.index));
        }
        // START_NOT_STICKY means the system does not restart the service after killing it unless
        // new start intents are waiting.
        return START_NOT_STICKY;
    }

    public PlaybackController getController() {
        return controller;
    }

    private void play(BookBase book, HlsUrlBuilder media) {
        // The previous player and local server are released first, so only one stream runs at a
        // time.
        release();
        currentBook = book;
        try {
            controller.open(Uri.parse(buildMediaUrl(media)), true, false);
            controller.prepareSource();
        } catch (IOException e) {
            ErrorLogger.log(e);
            // onError releases resources, clears the current book and stops the service.
            onError();
        }
    }

    private String buildMediaUrl(HlsUrlBuilder media) throws IOException {
        File folder = CacheFiles.getEncryptedFile(media.courseId, media.fileUrl);
        if (CacheFiles.getShdFile(folder).exists()) {
            // The server is kept in a field so that release can stop it.
            localServer = new HlsLocalServer(folder, media.lessonId, media.courseId, media.lessonNo);
            return localServer.getPlaylistUrl();
        }
        return HlsUrlBuilder.buildPlaylistUrl(media.lessonId, media.courseId,
                BaseApplication.instance.getCurrentUser().token, media.courseType);
    }

    private void release() {
        controller.releasePlayer();
        if (localServer != null) {
            localServer.stop();
            localServer = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onSizeKnown() {
    }

    @Override
    public void onError() {
        release();
        currentBook = null;
        stopSelf();
    }

    @Override
    public void onPrepared(int duration) {
        // Playback begins as soon as the source is prepared.
        controller.play();
    }

    @Override
    public void onPlaybackEnded() {
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
    }

    @Override
    public void onFocusLoss() {
        // Both permanent and transient focus loss pause playback; ducking is ignored, and
        // regaining focus does not resume.
        controller.pause();
    }

    @Override
    public void onTransientFocusLoss() {
        controller.pause();
    }

    @Override
    public void onDuckFocus() {
    }

    @Override
    public void onFocusGain() {
    }
}
