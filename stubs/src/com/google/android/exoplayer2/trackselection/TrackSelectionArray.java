// Stand-in for ExoPlayer 2.11's TrackSelectionArray (ExoPlayer is not served here): a type in the listener's signatures only.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
