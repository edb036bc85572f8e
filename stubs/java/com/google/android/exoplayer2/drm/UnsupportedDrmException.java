package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer r2.2.0's UnsupportedDrmException. The stand-ins throw none.
 */
public final class UnsupportedDrmException extends Exception {
}
