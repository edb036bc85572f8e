package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;

/**
 * Part of the ExoPlayer r2.2.0 stand-in (no such class in the library): the stand-in media sources
 * read no media, so the URI's query describes it. duration=SECONDS gives the length (one hour
 * without it); audio=tr,en and text=tr give one audio or text track group per language, an empty
 * one (text=) a track without a language tag. There is always one video track.
 */
public abstract class UriMediaSource implements MediaSource {
    private static final long DEFAULT_DURATION_MS = 60 * 60 * 1000;

    private final Uri mUri;

    protected UriMediaSource(Uri uri) {
        mUri = uri;
    }

    @Override
    public long getDurationMs() {
        String seconds = mUri.getQueryParameter("duration");
        return seconds == null ? DEFAULT_DURATION_MS : Long.parseLong(seconds) * 1000;
    }

    @Override
    public TrackGroupArray[] getRendererTrackGroups() {
        return new TrackGroupArray[]{new TrackGroupArray(new TrackGroup(new Format(null))),
                groupsByLanguage("audio"), groupsByLanguage("text")};
    }

    private TrackGroupArray groupsByLanguage(String key) {
        String value = mUri.getQueryParameter(key);
        if (value == null) {
            return new TrackGroupArray();
        }
        String[] languages = value.split(",");
        TrackGroup[] groups = new TrackGroup[languages.length];
        for (int i = 0; i < languages.length; i++) {
            groups[i] = new TrackGroup(new Format(languages[i].isEmpty() ? null : languages[i]));
        }
        return new TrackGroupArray(groups);
    }
}
