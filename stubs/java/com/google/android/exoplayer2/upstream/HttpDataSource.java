package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer r2.2.0's HttpDataSource: its Factory and exception types.
 */
public interface HttpDataSource extends DataSource {
    interface Factory extends DataSource.Factory {
    }

    class HttpDataSourceException extends IOException {
    }

    final class InvalidResponseCodeException extends HttpDataSourceException {
    }
}
