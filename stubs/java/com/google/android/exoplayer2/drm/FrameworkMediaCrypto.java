package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer r2.2.0's FrameworkMediaCrypto (a type only).
 */
public final class FrameworkMediaCrypto {
}
