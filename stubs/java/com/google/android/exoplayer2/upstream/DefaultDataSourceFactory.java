/*
 * Ignores all three arguments and, unlike ExoPlayer's factory, cannot create data sources.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Stand-in for ExoPlayer r2.2.0's DefaultDataSourceFactory.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener,
            DataSource.Factory baseDataSourceFactory) {
    }
}
