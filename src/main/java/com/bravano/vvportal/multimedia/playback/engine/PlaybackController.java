/*
 * Drives playback of one video at a time, joining a PlayerDelegate backed by an ExoMediaEngine
 * with audio focus handling and a small state machine. open releases any previous player and
 * focus, requests focus and builds a new player; prepareSource then starts loading, and the
 * engine's onPrepared callback moves the state to PREPARED. play and pause switch between PLAYING
 * and PAUSED only after that point, and the end of media sets COMPLETED and gives up focus.
 * Position and duration read 0 until preparation has completed.
 */
package com.bravano.vvportal.multimedia.playback.engine;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import com.bravano.vvportal.logs.ErrorLogger;

public class PlaybackController {

    private final Context context;

    private final PlayerDelegate player;
    private final PlaybackListener callback;
    private final AudioFocusHelper audioFocus;

    /**
     * Values held in playbackState; they change in prepareSource, play, pause, releasePlayer, the
     * error path of startPlayback and the engine callbacks.
     */
    private static final int ERROR = -1;
    private static final int UNPREPARED = 0;
    private static final int PREPARING = 1;
    private static final int PREPARED = 2;
    private static final int PLAYING = 3;
    private static final int PAUSED = 4;
    private static final int COMPLETED = 5;

    private int playbackState = UNPREPARED;

    public PlaybackController(Context context, PlaybackListener callback, AudioFocusHelper.AudioFocusCallback audioFocusCallback) {
        this.context = context;
        this.callback = callback;
        this.audioFocus = new AudioFocusHelper(context, audioFocusCallback);
        player = new PlayerDelegate();
        // engineListener is declared further down, but field initializers run before this
        // constructor body, so the engine receives a non-null listener.
        player.setEngine(new ExoMediaEngine(engineListener));

    }

    public void refreshSpeed() {
        player.refreshSpeed();
    }

    public void setVolume(float vl, float vr) {
        player.setVolume(vl, vr);
    }

    public int getBufferPercent() {
        if (player.isPrepared())
            return bufferPercent;
        return 0;
    }

    private int bufferPercent;

    private int videoHeight;
    private int videoWidth;

    private boolean hasStarted() {
        // True in PREPARED, PLAYING, PAUSED and COMPLETED, and only while the engine still has a
        // player.
        return player.isPrepared() && playbackState != ERROR && playbackState != UNPREPARED && playbackState != PREPARING;
    }

    public void seekTo(int msc) {
        // The seek is forwarded whenever the engine has a player; the state stays as it is.
        if (player.seekTo(msc)) {
            if (hasStarted()) {
                //do nothing
            }
        }
    }

    public void open(Uri videoUri, boolean isHls, boolean normalSpeed) {
        startPlayback(videoUri, isHls, normalSpeed);
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public int getCurrentPosition() {
        if (hasStarted()) {
            return player.getPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (hasStarted()) {
            return player.getDuration();
        }
        return 0;
    }


    private boolean isPlaybackActive() {
        // Narrower than hasStarted: only PREPARED and PLAYING count, so a paused or finished video
        // never reports as playing.
        return player.isPrepared() && playbackState != ERROR && playbackState != UNPREPARED && playbackState != PREPARING && playbackState != PAUSED && playbackState != COMPLETED;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public boolean isPlaying() {
        return isPlaybackActive() && player.isPlaying();
    }

    public boolean isPaused() {
        return playbackState == PAUSED;
    }

    public void pause() {
        // The engine pauses whenever it has a player, but PAUSED is recorded only after
        // preparation, so an early pause leaves UNPREPARED in place.
        if(player.pause()) {
            if(hasStarted()) {
                playbackState = PAUSED;
            }
        }
    }

    public boolean isPrepared() {
        return player.isPrepared();
    }

    public void prepareSource() {
        // Must follow open: hands the built source to the player, and the state stays UNPREPARED
        // until the engine calls onPrepared.
        player.applyMediaSource();
        playbackState = UNPREPARED;
    }

    public void releasePlayer() {
        // Afterwards the engine has no player, so other calls do nothing until the next open;
        // focus is given up as well.
        player.release();
        playbackState = UNPREPARED;

        audioFocus.abandonFocus();
    }

    private void startPlayback(Uri videoUri, boolean isHls, boolean normalSpeed) {
        try {
            // Clears any player from a previous open, since the engine builds a fresh one in
            // prepare.
            releasePlayer();
            requestAudioFocus();
            player.prepare(context, videoUri, isHls, normalSpeed);
        } catch (Exception e) {
            // Any failure while building the player is logged, reported to the callback, and
            // leaves the state at ERROR.
            ErrorLogger.log(e);
            callback.onError();
            playbackState = ERROR;
        }
    }

    public void play() {
        // As with pause, PLAYING is recorded only after preparation; earlier, the engine still
        // starts once ready but the state keeps its old value.
        if (player.startPlayer()) {
            if (hasStarted()) {
                playbackState = PLAYING;
            }
        }
    }

    private final PlayerDelegate.PlayerListener engineListener = new PlayerDelegate.PlayerListener() {
        @Override
        public void onError() {
            // Engine errors are passed on without changing playbackState.
            callback.onError();
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            // Stores the size reported by the engine; ExoMediaEngine's onPrepared passes 0 for
            // both, which overwrites whatever was stored before it.
            videoWidth = width;
            videoHeight = height;
            callback.onSizeKnown();
        }

        @Override
        public void onPrepared(int width, int height, int duration) {
            playbackState = PREPARED;

            videoWidth = width;
            videoHeight = height;
            callback.onPrepared(duration);
        }

        @Override
        public void onPlaybackEnded() {
            playbackState = COMPLETED;
            callback.onPlaybackEnded();
            // Focus is given up here, and play does not request it again.
            audioFocus.abandonFocus();
        }
    };

    public boolean requestAudioFocus() {
        // Also called by startPlayback before each new player, where the result is ignored.
        return audioFocus.requestFocus();
    }

    /**
     * Events the controller passes up; after onSizeKnown, sizes are read through getVideoWidth and
     * getVideoHeight.
     */
    public interface PlaybackListener {
        void onSizeKnown();
        void onError();
        void onPrepared(int duration);
        void onPlaybackEnded();
        void onVideoSizeChanged(int videoWidth, int videoHeight);
    }
}
