/*
 * Writes player, track and loading events to logcat under the "EventLogger" tag. They go at debug
 * level, except player errors, which go at error level with their exception. The track selector
 * given at construction is only read, in onTracksChanged, to list every mapped track.
 */
package com.ixrezo.mobil.digimultidrmlibrary;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * Logs the player's events. DigiturkPlayer also hands it to the renderers, the media sources and
 * the DRM session manager as their listener.
 */
public class EventLogger implements ExoPlayer.EventListener, AudioRendererEventListener,
        VideoRendererEventListener, MetadataRenderer.Output, ExtractorMediaSource.EventListener,
        AdaptiveMediaSourceEventListener, DefaultDrmSessionManager.EventListener {
    private static final String TAG = "EventLogger";

    /**
     * Read at each track change for the current mapping of renderers to track groups.
     */
    private final MappingTrackSelector mTrackSelector;

    public EventLogger(MappingTrackSelector trackSelector) {
        mTrackSelector = trackSelector;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // playbackState is ExoPlayer's numeric STATE_ constant and is logged as the number.
        Log.d(TAG, "state [" + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // The manifest is not logged; only whether the new timeline is empty.
        Log.d(TAG, "timeline [empty " + timeline.isEmpty() + "]");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Uses the selector's mapping rather than the trackGroups argument, so tracks are listed
        // per renderer. info is null before any selection, and the loop then logs nothing.
        MappingTrackSelector.MappedTrackInfo info = mTrackSelector.getCurrentMappedTrackInfo();
        for (int renderer = 0; info != null && renderer < info.length; renderer++) {
            TrackGroupArray groups = info.getTrackGroups(renderer);
            for (int group = 0; group < groups.length; group++) {
                for (int track = 0; track < groups.get(group).length; track++) {
                    // One line per track, e.g. "track [renderer 1, group 0, track 2, language
                    // tr]"; language prints as null when the format has none.
                    Log.d(TAG, "track [renderer " + renderer + ", group " + group + ", track " + track
                            + ", language " + groups.get(group).getFormat(track).language + "]");
                }
            }
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Passing the exception makes logcat print its stack trace.
        Log.e(TAG, "playerFailed", e);
    }

    @Override
    public void onPositionDiscontinuity() {
        Log.d(TAG, "positionDiscontinuity");
    }
}
