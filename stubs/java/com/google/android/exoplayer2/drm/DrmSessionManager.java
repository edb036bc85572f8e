package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer r2.2.0's DrmSessionManager (a type only; the stand-in player decrypts
 * nothing).
 */
public interface DrmSessionManager<T> {
}
