package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer r2.2.0's AdaptiveMediaSourceEventListener. Nothing is loaded, so it has no
 * callbacks.
 */
public interface AdaptiveMediaSourceEventListener {
}
