package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

/**
 * Stand-in for ExoPlayer r2.2.0's ExoPlayerFactory. The player it builds decodes nothing, so the
 * load control, DRM session manager and extension mode are not used.
 */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, MappingTrackSelector trackSelector,
            DefaultLoadControl loadControl, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
            int extensionRendererMode) {
        return new SimpleExoPlayer(trackSelector);
    }
}
