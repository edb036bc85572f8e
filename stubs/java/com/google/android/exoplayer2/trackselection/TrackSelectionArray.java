package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer r2.2.0's TrackSelectionArray (a type only).
 */
public final class TrackSelectionArray {
}
