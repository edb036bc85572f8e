package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer r2.2.0's TrackSelection: only its Factory type.
 */
public interface TrackSelection {
    interface Factory {
    }
}
