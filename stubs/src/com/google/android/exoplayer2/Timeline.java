// Stand-in for ExoPlayer 2.11's Timeline (ExoPlayer is not served here): a type in the listener's signatures only.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
