// Stand-in for ExoPlayer 2.11's AudioListener (ExoPlayer is not served here); the stand-in plays no sound and never calls it.
package com.google.android.exoplayer2.audio;

public interface AudioListener {

    default void onAudioSessionId(int audioSessionId) {
    }

    default void onVolumeChanged(float volume) {
    }
}
