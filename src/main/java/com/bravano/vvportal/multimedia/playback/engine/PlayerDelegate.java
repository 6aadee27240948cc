/*
 * Null-safe forwarder in front of a swappable MediaEngine. Most calls reach the engine only when
 * one is set and reports isValid, and otherwise do nothing or return 0 or false; the boolean
 * results of seekTo, pause and startPlayer tell the caller whether the call was forwarded. prepare
 * and refreshSpeed check only that an engine is set.
 */
package com.bravano.vvportal.multimedia.playback.engine;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

public class PlayerDelegate {

    private MediaEngine engine;

    public void refreshSpeed() {
        if(engine != null) {
            engine.refreshSpeed();
        }
    }

    public void prepare(Context context, Uri uri, boolean isHls, boolean normalSpeed) {
        // No isValid check here: validity comes from prepare itself, so requiring it would block
        // the first prepare of ExoMediaEngine.
        if (engine != null) {
            engine.prepare(context, uri, isHls, normalSpeed);
        }
    }

    public void setSurface(Surface surface) {
        if (engine != null && engine.isValid()) {
            engine.setSurface(surface);
        }
    }

    public void setEngine(MediaEngine e) {
        // Replaces the engine without releasing the previous one.
        engine = e;
    }

    public void setVolume(float vl, float vr) {
        if (engine != null && engine.isValid()) {
            engine.setVolume(vl, vr);
        }
    }

    public boolean seekTo(int msc) {
        if (engine != null && engine.isValid()) {
            engine.seekTo(msc);
            // true means the seek was forwarded, not that it has finished.
            return true;
        }
        return false;
    }

    public int getPosition() {
        if (engine != null && engine.isValid()) {
            return engine.getPosition();
        } else {
            return 0;
        }
    }

    public int getDuration() {
        if (engine != null && engine.isValid()) {
            return engine.getDuration();
        } else return 0;
    }

    public boolean isPlaying() {
        if (engine != null && engine.isValid()) {
            return engine.isPlaying();
        } else return false;
    }

    public boolean pause() {
        if (engine != null && engine.isValid()) {
            engine.pause();
            return true;
        } else return false;
    }

    public boolean isPrepared() {
        // Both isValid and isPrepared must hold; with ExoMediaEngine they are the same test, so
        // this is true as soon as a player exists.
        if (engine != null && engine.isValid()) {
            return engine.isPrepared();
        } else return false;
    }

    public void applyMediaSource() {
        if (engine != null && engine.isValid()) {
            engine.applyMediaSource();
        }
    }

    public void release() {
        if (engine != null && engine.isValid()) {
            engine.release();
        }
    }

    public boolean startPlayer() {
        if (engine != null && engine.isValid()) {
            // true means the start was forwarded; actual playback waits until the player is ready.
            engine.start();
            return true;
        } else return false;
    }

    public interface PlayerListener {
        void onVideoSizeChanged(int width, int height);
        void onPrepared(int width, int height, int duration);
        void onError();
        void onPlaybackEnded();
    }
}
