package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer r2.2.0's DataSource: only its Factory type (the stand-ins read no media).
 */
public interface DataSource {
    interface Factory {
    }
}
