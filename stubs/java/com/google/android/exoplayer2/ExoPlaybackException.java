package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer r2.2.0's ExoPlaybackException. The stand-in player raises none.
 */
public final class ExoPlaybackException extends Exception {
}
