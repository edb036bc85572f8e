package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer r2.2.0's DefaultHttpDataSource: only its default timeouts.
 */
public final class DefaultHttpDataSource {
    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8 * 1000;
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8 * 1000;

    private DefaultHttpDataSource() {
    }
}
