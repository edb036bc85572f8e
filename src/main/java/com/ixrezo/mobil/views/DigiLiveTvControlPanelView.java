/*
 * Builds a live-TV overlay with play, rewind, forward and full-screen buttons and a seek bar that
 * measures how far playback sits behind the live edge. The seek bar runs from 0 to
 * PROGRESS_BAR_MAX, and the maximum means live. seekOffset holds the milliseconds behind live and
 * is shared by the seek-bar callbacks, the rewind and forward buttons, and the time labels. User
 * seeks and button steps are not applied to the player here; they are posted as handler_do_dvr
 * messages to the handler from setMessageHandler. Before use, the caller must supply the player
 * view, the DVR time label, the visibility listener and the message handler, because these paths
 * dereference them without checks.
 */
package com.ixrezo.mobil.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.ixrezo.mobil.R;
import com.ixrezo.mobil.digimultidrmlibrary.ControlPanel;
import com.ixrezo.mobil.digimultidrmlibrary.DigiControlPanel;
import com.ixrezo.mobil.digimultidrmlibrary.DigiPlayerView;
import com.ixrezo.mobil.digimultidrmlibrary.DigiturkPlayer;
import com.ixrezo.mobil.digimultidrmlibrary.ViewListener;
import com.ixrezo.mobil.models.MenuHelper;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DigiLiveTvControlPanelView extends FrameLayout implements DigiControlPanel {
    /**
     * Range of the seek bar. Progress equal to this value is treated as the live edge by
     * updateProgress and resetSeekBar.
     */
    private static final int PROGRESS_BAR_MAX = 1000;

    public static final int FULL_SCREEN_BUTTON = 1000;
    public static final int PLAY_BUTTON = 1001;
    public static final int REWIND_BUTTON = 1002;
    public static final int FORWARD_BUTTON = 1003;
    public static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;

    public static final int DEFAULT_REWIND_MS = 30000;
    public static final int DEFAULT_FAST_FORWARD_MS = 30000;
    private boolean isInDVRMode;
    private Context mContext;
    private DigiturkPlayer digiPlayer;
    private ControlPanel mControlPanel;
    private ComponentListener componentListener;
    private Handler mMessageHandler;

    /**
     * Starts at 1 so calculateProgress divides by a nonzero value until setTotalDuration supplies
     * the real window length in milliseconds.
     */
    private long totalDuration = 1;
    private int rewindMs;
    private int fastForwardMs;
    private int showTimeoutMs;
    private boolean isFullScreen;

    private DigiPlayerView digiPlayerView;
    private ViewListener visibilityListener;

    private Calendar calenderForDVRTime;
    private TextViewRoboto txtTotalTime;
    private TextViewRoboto txtDvrTime;
    private ImageButton btnPlay;
    private ImageButton btnFullScreen;
    private ImageButton btnBackward;
    private ImageButton btnForward;
    public SeekBar digiSeekBar;
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private Timeline.Window currentWindow;
    /**
     * Milliseconds behind live. It is 0 at the live edge, is set from the thumb on user drags, and
     * is stepped by rewindMs or fastForwardMs on button clicks.
     */
    public int seekOffset;

    private boolean dragging;
    /**
     * Uptime at which the pending auto-hide should fire, or C.TIME_UNSET when none is scheduled.
     */
    private long hideAtMs;
    private boolean isHlsStream;

    public DigiLiveTvControlPanelView(Context context) {
        this(context, null);
    }

    public DigiLiveTvControlPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DigiLiveTvControlPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        showTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS;
        componentListener = new ComponentListener();
        currentWindow = new Timeline.Window();
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        LayoutInflater.from(context).inflate(R.layout.player_control_panel, this);

        txtTotalTime = (TextViewRoboto) findViewById(R.id.txtTotalTime);
        btnBackward = (ImageButton) findViewById(R.id.btnBackward);
        btnForward = (ImageButton) findViewById(R.id.btnForward);
        btnFullScreen = (ImageButton) findViewById(R.id.btnFullScreen);
        btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        digiSeekBar = (SeekBar) findViewById(R.id.seekBarVideoNew);
        // The seek-bar listener is attached only after this reset, so the initial jump to the live
        // edge fires no callback.
        resetSeekBar();
        btnBackward.setOnClickListener(componentListener);
        btnForward.setOnClickListener(componentListener);
        btnFullScreen.setOnClickListener(componentListener);
        btnPlay.setOnClickListener(componentListener);
        digiSeekBar.setOnSeekBarChangeListener(componentListener);

        rewindMs = DEFAULT_REWIND_MS;
        fastForwardMs = DEFAULT_FAST_FORWARD_MS;
        isFullScreen = false;

        calenderForDVRTime = Calendar.getInstance(Locale.getDefault());
        // The progress is at max after the reset, so this only writes the live label.
        updateProgress();
    }

    public DigiturkPlayer getPlayer() {
        return digiPlayer;
    }

    /**
     * Moves the event listener off the previous player's inner player before attaching it to the
     * new one, so button-icon updates come from one player only.
     */
    public void setPlayer(DigiturkPlayer player) {
        if (digiPlayer != null && digiPlayer.getPlayer() != null) {
            digiPlayer.getPlayer().removeListener(componentListener);
        }
        digiPlayer = player;
        if (digiPlayer != null) {
            digiPlayer.getPlayer().addListener(componentListener);
        }
    }

    /**
     * Cancels any pending auto-hide and clears hideAtMs so that a later show starts a fresh
     * timeout.
     */
    public void hide() {
        if (isVisible()) {
            setVisibility(GONE);
            removeCallbacks(hideAction);
            hideAtMs = C.TIME_UNSET;
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(getVisibility());
            }
        }
    }

    /**
     * The hide timer is restarted even when the panel is already visible, so each call gives a
     * full showTimeoutMs of display.
     */
    public void show() {
        if (!isVisible()) {
            setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(getVisibility());
            }
            updateProgress();
        }
        hideAfterTimeout();
    }

    /**
     * Consumes every touch so it does not reach views underneath. A press cancels the auto-hide,
     * and a release schedules it again.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(hideAction);
                break;

            case MotionEvent.ACTION_UP:
                hideAfterTimeout();
                break;
            default: break;
        }
        return true;
    }

    /**
     * Runs on every layout pass, so the button set follows orientation changes without a separate
     * configuration callback.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateDvrButtons();

    }

    /**
     * In portrait only the play button and seek bar stay visible; rewind, forward and full-screen
     * are hidden.
     */
    public void updateDvrButtons() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            btnBackward.setVisibility(View.GONE);
            btnForward.setVisibility(View.GONE);
            btnFullScreen.setVisibility(View.GONE);

        } else {
            btnBackward.setVisibility(View.VISIBLE);
            btnForward.setVisibility(View.VISIBLE);
            btnFullScreen.setVisibility(View.VISIBLE);

        }

    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void setVisibilityListener(ViewListener listener) {
        visibilityListener = listener;
    }

    @Override
    public int getHeigth() {
        return 0;
    }

    /**
     * Uses the display's actual width and height instead of the configured orientation. Wider than
     * tall gets immersive-sticky full screen; otherwise it falls back to low-profile bars.
     */
    @Override
    public void hideSystemUI() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.widthPixels > metrics.heightPixels) {
            digiPlayerView.setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            showSystemUI();
        }
    }

    @Override
    public void showSystemUI() {
        // Show the system bars in low profile mode
        digiPlayerView.setSystemUiVisibility(SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Tells the visibility listener to resize first, so it must be set. The icon is reset to the
     * enter state, then switched to the exit icon when going full screen.
     */
    @Override
    public void doFullScreen(boolean makeFullScreen) {
        isFullScreen = makeFullScreen;
        visibilityListener.resizeScreen(isFullScreen);
        btnFullScreen.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_fullscreen_36dp));
        if (isFullScreen) {
            btnFullScreen.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_fullscreen_exit_36dp));
            ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hideSystemUI();
        } else {
            // FLAG_FULLSCREEN is cleared only in portrait, so leaving full screen in landscape
            // keeps the status bar hidden.
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            showSystemUI();
        }

    }
    public void setLiveText(){
        txtTotalTime.setText("Canl\u0131");
    }
    public void setProgress(int per) {
        digiSeekBar.setProgress(per);
    }

    public boolean isHlsStream() {
        return isHlsStream;
    }

    public void setHlsStream(boolean hlsStream) {
        isHlsStream = hlsStream;
    }

    /**
     * When the thumb sits at max, only the live label is written. Otherwise the progress goes
     * through calculatePosition and calculateProgress, which return the same value up to integer
     * rounding.
     */
    private void updateProgress() {

        int position = calculatePosition();
        if (digiSeekBar.getProgress() == digiSeekBar.getMax()) {
            setLiveText();
        } else {
            digiSeekBar.setProgress(calculateProgress(position));
        }

    }

    private void updateProgressOld() {
        int currentProgress = digiSeekBar.getProgress();
        int maxProgress = digiSeekBar.getMax();
        if (currentProgress == maxProgress) {
            setLiveText();
        }
    }

    /**
     * Maps a position in milliseconds to seek-bar units. Example: totalDuration 7,200,000 and
     * position 3,600,000 give 0.5 × 1000 = 500.
     */
    public int calculateProgress(int position) {
        return (int) (((position / (double) totalDuration) * digiSeekBar.getMax()));
    }

    /**
     * Inverse of calculateProgress. Example: progress 750 of 1000 with totalDuration 7,200,000
     * gives 5,400,000, which is 1,800,000 ms behind live.
     */
    public int calculatePosition() {
        return (int) ((digiSeekBar.getProgress() / (double) digiSeekBar.getMax()) * totalDuration);
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }


    /**
     * Shows the pause icon while playWhenReady is true and the play icon otherwise. It is driven
     * by onPlayerStateChanged.
     */
    private void updatePauseOrPlayButton() {
        if (digiPlayer.getPlayer() != null) {
            if (digiPlayer.getPlayer().getPlayWhenReady()) {
                btnPlay.setImageResource(R.mipmap.ic_pause_36dp);
            } else {
                btnPlay.setImageResource(R.mipmap.ic_play_arrow_36dp);
            }
        }
    }

    public void setMessageHandler(Handler messageHandler) {
        mMessageHandler = messageHandler;
    }

    /**
     * Builds the HTML shown beside the thumb. dk is whole minutes and artansn the remaining
     * seconds. Example: 90,500 ms gives dk 1 and artansn 30, which becomes "-01 dk. 30 sn.".
     */
    public String convertTimeToStringTime(int seekOffset) {
        int dk = seekOffset / (1000) / 60;
        int artansn = (seekOffset - (dk * 1000 * 60)) / 1000;
        String strDisplay;
        if ((dk <= 0) && (artansn<=0)) {
            strDisplay = "<center>" + "Canl\u0131" + "</center>";
        } else {
            // Offsets of up to 60 minutes inclusive use the short form. Longer ones split dk into
            // saat and artandk and add the clock time from calenderForDVRTime. Example: 3,725,000
            // ms gives saat 1, artandk 2, artansn 5.
            if (dk <= 60) {
                strDisplay = String.format(Locale.US, "<strong>-%1$02d dk. %2$02d sn.</strong>", dk, artansn);
            } else {
                int saat = dk / 60;
                int artandk = dk - (saat * 60);
                // Argument 3 is the Date and argument 4 is the seconds, so the placeholders are
                // indexed out of order on purpose.
                strDisplay = String.format(Locale.US, "<strong>-%1$02d saat %2$02d dk. %4$02d sn</strong><br/><small>%3$tH:%3$tM:%3$tS</small>", saat, artandk, calenderForDVRTime.getTime(), artansn);
            }
        }
        return strDisplay;
    }


    /**
     * For a positive offset this reads calenderForDVRTime, so that calendar must already be moved
     * back by seekOffset, as onProgressChanged does before calling.
     */
    public String getDVRTime(int seekOffset) {
        String s;
        if ((seekOffset <= 0)) {
            s = "Canl\u0131";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            s = sdf.format(calenderForDVRTime.getTime());
        }
        return s;
    }

    public Calendar getCalenderForDVRTime() {
        return calenderForDVRTime;
    }

    /**
     * The hide time is recorded either way, but the callback is posted only on KitKat and later
     * while the view is attached. Otherwise the panel stays up until hide is called.
     */
    private void hideAfterTimeout() {
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0) {
            hideAtMs = SystemClock.uptimeMillis() + showTimeoutMs;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (isAttachedToWindow()) {
                    postDelayed(hideAction, showTimeoutMs);
                }
            }

        } else {
            hideAtMs = C.TIME_UNSET;
        }
    }

    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Receives the player's events, the seek-bar changes and the button clicks, all against the
     * outer view's shared state.
     */
    private class ComponentListener implements ExoPlayer.EventListener, SeekBar.OnSeekBarChangeListener, OnClickListener {

        /**
         * Also fires for programmatic setProgress calls from the buttons and updateProgress. In
         * those cases fromUser is false, so seekOffset is kept and only the labels refresh,
         * without another DVR message.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Without a player the thumb snaps back to live. The reset sets the same max value
            // again, so the listener does not fire in a loop.
            if (digiPlayer == null) {
                resetSeekBar();
                return;
            }
            if (fromUser) {
                seekOffset = (int) (totalDuration - calculatePosition());
            }
            // Offsets above one second count as DVR mode, which changeCurrentTime uses to decide
            // whether to overwrite the label.
            if (seekOffset > 1000)
                isInDVRMode = true;
            else
                isInDVRMode = false;

            // The calendar is rebuilt as now minus the offset before getDVRTime reads it on the
            // next line.
            calenderForDVRTime = Calendar.getInstance(Locale.getDefault());
            calenderForDVRTime.add(Calendar.MILLISECOND, -seekOffset);
            txtTotalTime.setText(MenuHelper.fromHtml(getDVRTime(seekOffset)));
            if (fromUser) {
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                txtDvrTime.setText(MenuHelper.fromHtml(convertTimeToStringTime(seekOffset)));
                // Thumb centre in pixels inside the track. Example: progress 500, width 1000 and
                // thumb offset 20 give 500 × 960 / 1000 = 480, then x = bar x + 480 + 10 − half
                // the label width.
                int thumbX = (seekBar.getProgress() * (seekBar.getWidth() - 2 * seekBar.getThumbOffset())) / seekBar.getMax();
                txtDvrTime.setX(seekBar.getX() + thumbX + seekBar.getThumbOffset() / 2 - txtDvrTime.getWidth() / 2);
                txtDvrTime.setY(metrics.heightPixels - (getHeight() * 2));
                // At the live edge the label is pushed right by half its width.
                if (seekOffset == 0)
                    txtDvrTime.setX(txtDvrTime.getX() + txtDvrTime.getWidth() / 2);
                Animation animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
                animationFadeOut.setFillAfter(true);

                txtDvrTime.startAnimation(animationFadeOut);

                // Only user drags send the seek request. Button clicks send their own request in
                // onClick.
                mMessageHandler.sendMessage(MenuHelper.createMessage(R.string.handler_do_dvr, seekOffset));
            }
        }

        /**
         * While the thumb is held, the auto-hide is cancelled so the panel cannot vanish mid-drag.
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            removeCallbacks(hideAction);
            dragging = true;
            txtDvrTime.setVisibility(VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            txtDvrTime.setVisibility(INVISIBLE);
            dragging = false;
            hideAfterTimeout();
        }

        @Override
        public void onClick(View view) {
            if (view == btnPlay) {

                if (digiPlayer != null && digiPlayer.getPlayer() != null) {
                    digiPlayer.getPlayer().setPlayWhenReady(!digiPlayer.getPlayer().getPlayWhenReady());
                    visibilityListener.onClickListener(PLAY_BUTTON);
                }

            } else if (view == btnBackward) {
                // Moves 30 s further behind live by default. setProgress then triggers
                // onProgressChanged with fromUser false to refresh the labels. Example:
                // totalDuration 7,200,000 and offset 30,000 give progress 995.
                seekOffset += rewindMs;
                setProgress(calculateProgress((int) (totalDuration - seekOffset)));
                visibilityListener.onClickListener(REWIND_BUTTON);
                // Two messages go out: the seek request with the numeric offset, and the formatted
                // duration text for display.
                mMessageHandler.sendMessage(MenuHelper.createMessage(R.string.handler_do_dvr,
                        seekOffset));
                mMessageHandler.sendMessage(MenuHelper.createMessage(R.string.handler_show_dvr_duration,
                        MenuHelper.fromHtml((convertTimeToStringTime(seekOffset)))));
                hideAfterTimeout();
            } else if (view == btnForward) {
                // The offset stops at zero, the live edge.
                seekOffset = Math.max(0, seekOffset - fastForwardMs);
                setProgress(calculateProgress((int) (totalDuration - seekOffset)));
                visibilityListener.onClickListener(FORWARD_BUTTON);
                mMessageHandler.sendMessage(MenuHelper.createMessage(R.string.handler_do_dvr,
                        seekOffset));

                mMessageHandler.sendMessage(MenuHelper.createMessage(R.string.handler_show_dvr_duration,
                        MenuHelper.fromHtml((convertTimeToStringTime(seekOffset)))));
                hideAfterTimeout();
            } else if (view == btnFullScreen) {
                visibilityListener.onClickListener(FULL_SCREEN_BUTTON);
                doFullScreen(!isFullScreen);
                hideAfterTimeout();
            }
        }


        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }

        @Override
        public void onPositionDiscontinuity() {

        }

        /**
         * Only state changes update the UI here; the other player callbacks are left empty.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePauseOrPlayButton();
        }

    }

    /**
     * Puts the thumb on the live edge at the maximum value.
     */
    public void resetSeekBar() {
        digiSeekBar.setMax(PROGRESS_BAR_MAX);
        digiSeekBar.setProgress(PROGRESS_BAR_MAX);
    }

    /**
     * Shows the clock time of the current DVR position as HH:mm, now minus seekOffset, but only in
     * DVR mode. Any exception is swallowed and the label is left as it was.
     */
    public void changeCurrentTime() {
        try {
            Date dvrDate = new Date(GregorianCalendar.getInstance(new Locale("tr")).getTimeInMillis() - seekOffset);
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", new Locale("tr"));
            if (isInDVRMode)
                txtTotalTime.setText(formatter.format(dvrDate));

        } catch (Exception ex) {

        }
    }

    public DigiPlayerView getDigiPlayerView() {
        return digiPlayerView;
    }

    public void setDigiPlayerView(DigiPlayerView digiPlayerView) {
        this.digiPlayerView = digiPlayerView;
    }

    /**
     * Must be called before the user drags the seek bar, since the drag callbacks show, move and
     * animate this label.
     */
    public void setTxtDvrTime(TextViewRoboto txtDvrTime) {
        this.txtDvrTime = txtDvrTime;
    }

}
