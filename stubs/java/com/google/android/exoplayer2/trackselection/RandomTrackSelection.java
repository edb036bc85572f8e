package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer r2.2.0's RandomTrackSelection: only its Factory.
 */
public final class RandomTrackSelection {
    public static final class Factory implements TrackSelection.Factory {
    }
}
