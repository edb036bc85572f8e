package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Stand-in for ExoPlayer r2.2.0's ExtractorMediaSource; see UriMediaSource for what it carries.
 */
public final class ExtractorMediaSource extends UriMediaSource {
    public interface EventListener {
    }

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory,
            Handler eventHandler, EventListener eventListener) {
        // Only the URI is kept; unlike the library, nothing is read through the data source.
        super(uri);
    }
}
