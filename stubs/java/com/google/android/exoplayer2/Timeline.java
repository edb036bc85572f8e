package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer r2.2.0's Timeline: empty, or one window of a known length (in ms) that can
 * be sought in.
 */
public class Timeline {
    static final Timeline EMPTY = new Timeline(C.TIME_UNSET);

    final long mDurationMs;

    Timeline(long durationMs) {
        mDurationMs = durationMs;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    public Window getWindow(int windowIndex, Window window) {
        window.isSeekable = !isEmpty();
        return window;
    }

    public static final class Window {
        public boolean isSeekable;
        // A stand-in window never grows: it is not dynamic.
        public boolean isDynamic;
    }
}
