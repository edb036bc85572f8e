package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer r2.2.0's DefaultExtractorsFactory. Nothing is extracted.
 */
public final class DefaultExtractorsFactory {
}
