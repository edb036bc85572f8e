package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer r2.2.0's ExoMediaDrm: the type and its request types.
 */
public interface ExoMediaDrm<T> {
    interface KeyRequest {
    }

    interface ProvisionRequest {
    }
}
