package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer r2.2.0's DefaultBandwidthMeter. Nothing is loaded, so nothing is measured.
 */
public final class DefaultBandwidthMeter {
}
