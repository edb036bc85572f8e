package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Stand-in for ExoPlayer r2.2.0's SimpleExoPlayerView: a black frame (no video is drawn) with a
 * PlaybackControlView along its bottom that a tap shows or hides while a player is set.
 */
public class SimpleExoPlayerView extends FrameLayout {
    private final PlaybackControlView mController;
    private SimpleExoPlayer mPlayer;
    private boolean mUseController = true;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mController = new PlaybackControlView(context);
        mController.setVisibility(GONE);
        addView(mController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setPlayer(SimpleExoPlayer player) {
        mPlayer = player;
        mController.setPlayer(player);
    }

    public void setUseController(boolean useController) {
        mUseController = useController;
        if (!useController) mController.hide();
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        mController.setVisibilityListener(listener);
    }

    public void setResizeMode(int resizeMode) {
        // No video is drawn, so there is nothing to fit or fill.
    }

    /**
     * The stand-in's own: the controller, for a view that adds its own buttons to it.
     */
    public PlaybackControlView getController() {
        return mController;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mUseController || mPlayer == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (mController.isVisible()) {
            mController.hide();
        } else {
            mController.show();
        }
        return true;
    }
}
