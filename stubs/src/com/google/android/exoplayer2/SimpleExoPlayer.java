// Stand-in for ExoPlayer 2.11's SimpleExoPlayer (ExoPlayer is not served here). It reads the media source it is given on
// a thread of its own, reports ready with the source's duration (or the error), moves its position with the clock while
// playing, at the set speed, and ends at the duration. It renders no picture and plays no sound.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    private final Runnable end = this::end;

    private int state = STATE_IDLE;

    private int generation;

    private boolean playWhenReady;

    private long durationMs = TIME_UNSET;

    private long positionMs;

    private long positionTime;

    private float speed = 1;

    private SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Video listeners are dropped in this stub, so no video size or first-frame events reach them,
     * unlike ExoPlayer.
     */
    public void addVideoListener(VideoListener listener) {
    }

    public void addAudioListener(AudioListener listener) {
    }

    /**
     * The surface is ignored here; ExoPlayer renders video onto it.
     */
    public void setVideoSurface(Surface surface) {
    }

    /**
     * Volume is ignored here; ExoPlayer scales its audio output by it.
     */
    public void setVolume(float volume) {
    }

    public void prepare(MediaSource mediaSource) {
        final int prepared = ++generation;
        handler.removeCallbacks(end);
        durationMs = TIME_UNSET;
        positionMs = 0;
        setState(STATE_BUFFERING);
        new Thread(() -> {
            try {
                long duration = mediaSource.loadDurationMs();
                handler.post(() -> {
                    if (prepared == generation) {
                        durationMs = duration;
                        positionTime = SystemClock.elapsedRealtime();
                        setState(STATE_READY);
                        schedule();
                    }
                });
            } catch (IOException | RuntimeException e) {
                handler.post(() -> {
                    if (prepared == generation) {
                        for (EventListener listener : listeners) {
                            listener.onPlayerError(ExoPlaybackException.createForSource(
                                    e instanceof IOException ? (IOException) e : new IOException(e)));
                        }
                        setState(STATE_IDLE);
                    }
                });
            }
        }).start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        positionMs = getCurrentPosition();
        positionTime = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        // Listeners hear a state change here even when neither the flag nor the state changed,
        // whereas ExoPlayer reports only actual changes.
        setState(state);
        schedule();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        positionMs = getCurrentPosition();
        positionTime = SystemClock.elapsedRealtime();
        speed = parameters.speed;
        for (EventListener listener : listeners) {
            listener.onPlaybackParametersChanged(parameters);
        }
        schedule();
    }

    public void seekTo(long positionMs) {
        // A seek before the duration is known is dropped here, whereas ExoPlayer keeps the
        // position and starts from it once prepared.
        if (durationMs == TIME_UNSET) {
            return;
        }
        this.positionMs = Math.max(0, Math.min(positionMs, durationMs));
        positionTime = SystemClock.elapsedRealtime();
        if (state == STATE_ENDED && this.positionMs < durationMs) {
            setState(STATE_READY);
        }
        schedule();
    }

    public long getCurrentPosition() {
        if (state == STATE_READY && playWhenReady) {
            return Math.min(durationMs, positionMs + (long) ((SystemClock.elapsedRealtime() - positionTime) * speed));
        }
        return positionMs;
    }

    public long getDuration() {
        return durationMs;
    }

    public int getPlaybackState() {
        return state;
    }

    public void release() {
        generation++;
        handler.removeCallbacks(end);
        listeners.clear();
        state = STATE_IDLE;
    }

    private void schedule() {
        handler.removeCallbacks(end);
        if (state == STATE_READY && playWhenReady && speed > 0) {
            handler.postDelayed(end, (long) Math.ceil((durationMs - positionMs) / speed));
        }
    }

    private void end() {
        positionMs = durationMs;
        setState(STATE_ENDED);
    }

    private void setState(int state) {
        this.state = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }
}
