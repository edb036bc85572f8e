package com.google.android.exoplayer2.drm;

import java.util.UUID;

/**
 * Stand-in for ExoPlayer r2.2.0's FrameworkMediaDrm. It opens no platform MediaDrm.
 */
public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {
    private FrameworkMediaDrm() {
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        return new FrameworkMediaDrm();
    }
}
