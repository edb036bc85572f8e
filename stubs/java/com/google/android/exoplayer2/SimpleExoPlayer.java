package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for ExoPlayer r2.2.0's SimpleExoPlayer. It decodes nothing: prepare goes to
 * STATE_BUFFERING, then (posted on the main looper) takes the source's length and tracks and goes
 * to STATE_READY. The position runs with the uptime clock while ready and playWhenReady, up to the
 * length. A seek while ready passes through STATE_BUFFERING again. stop goes to STATE_IDLE.
 */
public class SimpleExoPlayer implements ExoPlayer {
    /**
     * Renderer order: video, audio, text. MediaSource.getRendererTrackGroups uses the same order.
     */
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> mListeners = new CopyOnWriteArraySet<>();
    private final MappingTrackSelector mTrackSelector;
    private Timeline mTimeline = Timeline.EMPTY;
    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    // The position at mClockMs; it runs on from there while playing.
    private long mPositionMs;
    private long mClockMs;

    SimpleExoPlayer(MappingTrackSelector trackSelector) {
        mTrackSelector = trackSelector;
    }

    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        mListeners.remove(listener);
    }

    // Nothing is rendered, so these listeners are never called.
    public void setAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void setMetadataOutput(MetadataRenderer.Output output) {
    }

    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        mHandler.removeCallbacksAndMessages(null);
        if (resetPosition) {
            mPositionMs = 0;
        }
        setState(STATE_BUFFERING);
        for (EventListener listener : mListeners) listener.onLoadingChanged(true);
        mHandler.post(() -> {
            mTimeline = new Timeline(mediaSource.getDurationMs());
            // The manifest argument is always null, where the library passes the manifest the
            // source loaded.
            for (EventListener listener : mListeners) listener.onTimelineChanged(mTimeline, null);
            TrackGroupArray[] rendererGroups = mediaSource.getRendererTrackGroups();
            mTrackSelector.selectTracks(rendererGroups);
            List<TrackGroup> groups = new ArrayList<>();
            for (TrackGroupArray array : rendererGroups) {
                for (int i = 0; i < array.length; i++) groups.add(array.get(i));
            }
            TrackGroupArray allGroups = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
            // Listeners get every renderer's groups in one array and an empty selection array; the
            // library reports the selections the track selector made.
            for (EventListener listener : mListeners) listener.onTracksChanged(allGroups, new TrackSelectionArray());
            for (EventListener listener : mListeners) listener.onLoadingChanged(false);
            setState(STATE_READY);
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady != mPlayWhenReady) {
            holdPosition();
            mPlayWhenReady = playWhenReady;
            for (EventListener listener : mListeners) listener.onPlayerStateChanged(mPlayWhenReady, mState);
        }
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public void seekToDefaultPosition(int windowIndex) {
        // Always position 0, whereas the library seeks to the window's default position, which
        // need not be its start.
        seekTo(windowIndex, 0);
    }

    public void seekTo(int windowIndex, long positionMs) {
        // windowIndex is ignored, whereas the library seeks in that window and throws
        // IllegalSeekPositionException for an index outside a non-empty timeline.
        seekTo(positionMs);
    }

    public void seekTo(long positionMs) {
        mPositionMs = positionMs;
        mClockMs = SystemClock.uptimeMillis();
        mHandler.post(() -> {
            for (EventListener listener : mListeners) listener.onPositionDiscontinuity();
            if (mState == STATE_READY) {
                setState(STATE_BUFFERING);
                mHandler.post(() -> setState(STATE_READY));
            }
        });
    }

    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
        setState(STATE_IDLE);
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        holdPosition();
        mState = STATE_IDLE;
        mListeners.clear();
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public Timeline getCurrentTimeline() {
        return mTimeline;
    }

    public long getCurrentPosition() {
        long position = mPositionMs;
        if (mPlayWhenReady && mState == STATE_READY) {
            position += SystemClock.uptimeMillis() - mClockMs;
        }
        return mTimeline.isEmpty() ? position : Math.min(position, mTimeline.mDurationMs);
    }

    /**
     * C.TIME_UNSET until the source is prepared.
     */
    public long getDuration() {
        return mTimeline.mDurationMs;
    }

    public int getRendererType(int index) {
        // Only three renderers exist here, so an index of 3 or more throws
        // ArrayIndexOutOfBoundsException; the library player also has a metadata renderer.
        return RENDERER_TYPES[index];
    }

    private void setState(int state) {
        if (state != mState) {
            holdPosition();
            mState = state;
            for (EventListener listener : mListeners) listener.onPlayerStateChanged(mPlayWhenReady, mState);
        }
    }

    private void holdPosition() {
        mPositionMs = getCurrentPosition();
        mClockMs = SystemClock.uptimeMillis();
    }
}
