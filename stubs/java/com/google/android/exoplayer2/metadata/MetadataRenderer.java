package com.google.android.exoplayer2.metadata;

/**
 * Stand-in for ExoPlayer r2.2.0's MetadataRenderer: only its Output type. Nothing is rendered, so
 * Output has no callbacks.
 */
public final class MetadataRenderer {
    public interface Output {
    }
}
