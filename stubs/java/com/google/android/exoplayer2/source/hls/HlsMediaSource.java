package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.UriMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Stand-in for ExoPlayer r2.2.0's HlsMediaSource; see UriMediaSource for what it carries.
 */
public final class HlsMediaSource extends UriMediaSource {
    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        // Only the URI is kept; unlike the library, no playlist is fetched or parsed.
        super(manifestUri);
    }
}
