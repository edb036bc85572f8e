package com.ixrezo.mobil.downloader;

/**
 * A track offered for download; Utils.getAvailableStreamsBySourceType picks them by media type
 * (C.TRACK_TYPE_*).
 */
public class DigiAvailableTracks {
    private int mMediaType;

    public int getMediaType() {
        return mMediaType;
    }
}
