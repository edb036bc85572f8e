package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer r2.2.0's ConcatenatingMediaSource: the sources' lengths add up; the tracks
 * are the first source's.
 */
public final class ConcatenatingMediaSource implements MediaSource {
    private final MediaSource[] mMediaSources;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        mMediaSources = mediaSources;
    }

    @Override
    public long getDurationMs() {
        long duration = 0;
        for (MediaSource source : mMediaSources) duration += source.getDurationMs();
        return duration;
    }

    @Override
    public TrackGroupArray[] getRendererTrackGroups() {
        return mMediaSources[0].getRendererTrackGroups();
    }
}
