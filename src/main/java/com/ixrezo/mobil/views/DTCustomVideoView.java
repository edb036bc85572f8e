/*
 * Reports start and pause to one listener after the VideoView has acted.
 */
package com.ixrezo.mobil.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells its PlayPauseListener when playback starts or pauses.
 */
public class DTCustomVideoView extends VideoView {

    private PlayPauseListener mListener;

    public interface PlayPauseListener {
        void onPlay();

        void onPause();
    }

    public DTCustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        mListener = listener;
    }

    @Override
    public void start() {
        super.start();
        // There is no null check, so setPlayPauseListener must be called before start or pause.
        mListener.onPlay();
    }

    @Override
    public void pause() {
        super.pause();
        // Called after super.pause, so the listener runs once playback is already paused.
        mListener.onPause();
    }
}
