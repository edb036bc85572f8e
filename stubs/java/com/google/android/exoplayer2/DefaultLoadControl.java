package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer r2.2.0's DefaultLoadControl. The stand-in player loads nothing.
 */
public final class DefaultLoadControl {
}
