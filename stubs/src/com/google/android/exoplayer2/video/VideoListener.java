// Stand-in for ExoPlayer 2.11's VideoListener (ExoPlayer is not served here); the stand-in renders no picture and never calls it.
package com.google.android.exoplayer2.video;

public interface VideoListener {

    default void onRenderedFirstFrame() {
    }

    default void onSurfaceSizeChanged(int width, int height) {
    }

    default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }
}
