package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for ExoPlayer r2.2.0's HttpMediaDrmCallback. The stand-in player decrypts nothing and
 * never calls it, so a request fails.
 */
public class HttpMediaDrmCallback implements MediaDrmCallback {
    public HttpMediaDrmCallback(String defaultUrl, HttpDataSource.Factory dataSourceFactory,
            Map<String, String> keyRequestProperties) {
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
        throw new UnsupportedOperationException("No DRM in the ExoPlayer stand-in");
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        throw new UnsupportedOperationException("No DRM in the ExoPlayer stand-in");
    }
}
