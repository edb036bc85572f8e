/*
 * Callback contract for code that observes playback: track changes, player state, errors,
 * timeline, loading and position discontinuities, with the same signatures as ExoPlayer's event
 * listener. DigiturkPlayer forwards only track changes, state changes and errors to it.
 */
package com.ixrezo.mobil.digimultidrmlibrary;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface DigiPlayerListeners {
    public interface EventListener{
        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onLoadingChanged(boolean isLoading);

        void onPositionDiscontinuity();
    }
}
