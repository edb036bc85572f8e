package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer r2.2.0's DrmSession: only its exception type.
 */
public interface DrmSession {
    class DrmSessionException extends Exception {
    }
}
