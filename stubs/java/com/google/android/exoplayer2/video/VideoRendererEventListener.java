package com.google.android.exoplayer2.video;

/**
 * Stand-in for ExoPlayer r2.2.0's VideoRendererEventListener. Nothing is rendered, so it has no
 * callbacks.
 */
public interface VideoRendererEventListener {
}
