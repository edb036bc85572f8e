package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.UriMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Stand-in for ExoPlayer r2.2.0's SsMediaSource; see UriMediaSource for what it carries.
 */
public final class SsMediaSource extends UriMediaSource {
    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            DefaultSsChunkSource.Factory chunkSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        // Only the manifest URI is kept; unlike the library, no manifest is fetched or parsed.
        super(manifestUri);
    }
}
