/*
 * Wraps a SimpleExoPlayerView that fills this frame and adds a 36dp size button to its playback
 * controller. The other methods pass the player, controller listener, resize mode and controller
 * use straight to the wrapped view.
 */
package com.ixrezo.mobil.digimultidrmlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.ixrezo.mobil.R;

/**
 * The view a DigiturkPlayer draws into (DigiturkPlayer.setPlayerView): a SimpleExoPlayerView whose
 * controller also holds the size button (R.id.exo_size) that the players switch between fit and
 * fill.
 */
public class DigiPlayerView extends FrameLayout {
    private final SimpleExoPlayerView mExoPlayerView;

    public DigiPlayerView(Context context) {
        // Code-created instances go through the XML constructor with no attributes.
        this(context, null);
    }

    public DigiPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The id is how the players find this button inside the controller, so it must stay
        // R.id.exo_size.
        mExoPlayerView = new SimpleExoPlayerView(context);
        addView(mExoPlayerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Button sizeButton = new Button(context);
        sizeButton.setId(R.id.exo_size);
        sizeButton.setBackgroundResource(R.mipmap.ic_fullscreen_36dp);
        // 36dp in pixels for this screen: at density 2.0 the button is 72 by 72 pixels; the cast
        // drops any fraction.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        mExoPlayerView.getController().addView(sizeButton, new LinearLayout.LayoutParams(size, size));
    }

    public void setPlayer(SimpleExoPlayer player) {
        mExoPlayerView.setPlayer(player);
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        mExoPlayerView.setControllerVisibilityListener(listener);
    }

    /**
     * 0 fits the video in the view, 3 fills the view.
     */
    public void setResizeMode(int resizeMode) {
        mExoPlayerView.setResizeMode(resizeMode);
    }

    public void setUseController(boolean useController) {
        mExoPlayerView.setUseController(useController);
    }
}
