package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer r2.2.0's Format: only the language of a track.
 */
public final class Format {
    public final String language;

    public Format(String language) {
        this.language = language;
    }
}
