package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer r2.2.0's TrackGroupArray.
 */
public final class TrackGroupArray {
    public final int length;
    private final TrackGroup[] mTrackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        mTrackGroups = trackGroups;
        length = trackGroups.length;
    }

    public TrackGroup get(int index) {
        return mTrackGroups[index];
    }
}
