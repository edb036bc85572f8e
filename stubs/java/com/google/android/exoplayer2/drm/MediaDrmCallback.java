package com.google.android.exoplayer2.drm;

import java.util.UUID;

/**
 * Stand-in for ExoPlayer r2.2.0's MediaDrmCallback.
 */
public interface MediaDrmCallback {
    byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception;

    byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception;
}
