package com.google.android.exoplayer2;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer r2.2.0's ParserException.
 */
public class ParserException extends IOException {
    public ParserException(String message) {
        super(message);
    }
}
