package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer r2.2.0's MediaSource. Its two methods are the stand-in's own: what the
 * stand-in player takes from a source when it is prepared.
 */
public interface MediaSource {
    /**
     * The length in ms.
     */
    long getDurationMs();

    /**
     * The track groups of the video, audio and text renderers, in that order.
     */
    TrackGroupArray[] getRendererTrackGroups();
}
