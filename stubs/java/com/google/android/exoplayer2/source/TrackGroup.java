package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

/**
 * Stand-in for ExoPlayer r2.2.0's TrackGroup.
 */
public final class TrackGroup {
    public final int length;
    private final Format[] mFormats;

    /**
     * Unlike the library, no check rejects a group with zero formats.
     */
    public TrackGroup(Format... formats) {
        mFormats = formats;
        length = formats.length;
    }

    public Format getFormat(int index) {
        return mFormats[index];
    }
}
