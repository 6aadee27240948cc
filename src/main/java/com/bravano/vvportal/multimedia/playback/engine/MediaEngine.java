/*
 * Operations a playback backend offers PlayerDelegate: prepare sets up a player for a URI,
 * applyMediaSource starts loading, release discards it, and isValid tells whether a player exists.
 */
package com.bravano.vvportal.multimedia.playback.engine;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

public interface MediaEngine {
    void prepare(Context context, Uri uri, boolean isHls, boolean normalSpeed);
    void setSurface(Surface surface);
    void setVolume(float vl, float vr);
    void seekTo(int msc);
    void start();
    void pause();
    int getPosition();
    boolean isPlaying();
    int getDuration();
    boolean isPrepared();
    void refreshSpeed();
    void applyMediaSource();
    boolean isValid();
    void release();
}
