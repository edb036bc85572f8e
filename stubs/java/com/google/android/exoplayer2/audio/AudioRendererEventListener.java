package com.google.android.exoplayer2.audio;

/**
 * Stand-in for ExoPlayer r2.2.0's AudioRendererEventListener. Nothing is rendered, so it has no
 * callbacks.
 */
public interface AudioRendererEventListener {
}
