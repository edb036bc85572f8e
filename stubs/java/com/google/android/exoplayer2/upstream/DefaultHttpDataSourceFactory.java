/*
 * Ignores the user agent, meter, timeouts and redirect flag, and creates no HTTP data source.
 */
package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer r2.2.0's DefaultHttpDataSourceFactory.
 */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener, int connectTimeoutMillis,
            int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
    }
}
