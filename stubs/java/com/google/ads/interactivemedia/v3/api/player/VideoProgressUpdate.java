package com.google.ads.interactivemedia.v3.api.player;

/**
 * Stand-in for the old IMA SDK's VideoProgressUpdate (not served in the version the app calls).
 */
public class VideoProgressUpdate {
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);
    private final long mCurrentTime;
    private final long mDuration;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        mCurrentTime = currentTimeMs;
        mDuration = durationMs;
    }
}
