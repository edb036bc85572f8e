/*
 * Gives only a play/pause button and a position text, unlike the library's control view, which
 * also has previous, rewind, fast-forward and next buttons and a seek bar.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.Locale;

/**
 * Stand-in for ExoPlayer r2.2.0's PlaybackControlView: a bar with a play/pause button and the
 * position; show keeps it up for 5 s and each change of visibility goes to the VisibilityListener.
 */
public class PlaybackControlView extends LinearLayout {
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private static final int SHOW_TIMEOUT_MS = 5000;

    private final Button mPlayPause;
    private final TextView mTime;
    private SimpleExoPlayer mPlayer;
    private VisibilityListener mVisibilityListener;
    private final Runnable mHideAction = this::hide;
    private final Runnable mUpdateAction = this::update;

    public PlaybackControlView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);
        mPlayPause = new Button(context);
        mPlayPause.setOnClickListener(v -> {
            if (mPlayer != null) {
                mPlayer.setPlayWhenReady(!mPlayer.getPlayWhenReady());
                update();
            }
        });
        addView(mPlayPause);
        mTime = new TextView(context);
        mTime.setTextColor(Color.WHITE);
        addView(mTime, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setPlayer(SimpleExoPlayer player) {
        mPlayer = player;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        mVisibilityListener = listener;
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        if (!isVisible()) {
            setVisibility(VISIBLE);
            if (mVisibilityListener != null) mVisibilityListener.onVisibilityChange(VISIBLE);
        }
        update();
        removeCallbacks(mHideAction);
        postDelayed(mHideAction, SHOW_TIMEOUT_MS);
    }

    public void hide() {
        if (isVisible()) {
            setVisibility(GONE);
            removeCallbacks(mHideAction);
            removeCallbacks(mUpdateAction);
            if (mVisibilityListener != null) mVisibilityListener.onVisibilityChange(GONE);
        }
    }

    private void update() {
        removeCallbacks(mUpdateAction);
        if (!isVisible() || mPlayer == null) return;
        mPlayPause.setText(mPlayer.getPlayWhenReady() ? "\u275A\u275A" : "\u25B6");
        long duration = mPlayer.getDuration();
        mTime.setText(duration == C.TIME_UNSET ? time(mPlayer.getCurrentPosition())
                : time(mPlayer.getCurrentPosition()) + " / " + time(duration));
        postDelayed(mUpdateAction, 1000);
    }

    private static String time(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
