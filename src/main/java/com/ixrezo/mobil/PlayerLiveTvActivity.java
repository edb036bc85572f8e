/*
 * Plays a live TV channel or a sports broadcast chosen by the intent extras. Octoshape links go
 * through an Octoshape stream player, which resolves a playable URL and hands it to mPlayer.
 * ErStreamLive links go straight to mPlayer. onCreate wires the views and ad objects, and onResume
 * either starts a VAST pre-roll through the IMA SDK or starts the stream at once; ad errors and
 * the content-resume event start the stream once the ad is out of the way. Timeshift lives in
 * seekOffset, which the Octoshape paths read as milliseconds behind live and the ErStreamLive
 * paths pass to seekTo as a position. It is shared by the jump buttons, both seek bar listeners,
 * the guide list and every stream restart. Around playback the activity loads the programme guide,
 * switches channels by starting itself again with new release data, floats a user-id overlay,
 * sends periodic analytics hits and reacts to session broadcasts.
 */
package com.ixrezo.mobil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrezo.mobil.adapters.TvAdapter;
import com.ixrezo.mobil.digimultidrmlibrary.DigiPlayerListeners;
import com.ixrezo.mobil.digimultidrmlibrary.DigiPlayerView;
import com.ixrezo.mobil.digimultidrmlibrary.DigiturkPlayer;
import com.ixrezo.mobil.helpers.DeviceHelper;
import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.helpers.OctoHelper;
import com.ixrezo.mobil.helpers.SPreferencesHelper;
import com.ixrezo.mobil.interfaces.OctoCallbackInterface;
import com.ixrezo.mobil.interfaces.TvAdapterInterface;
import com.ixrezo.mobil.models.Channel;
import com.ixrezo.mobil.models.Guide;
import com.ixrezo.mobil.models.MenuHelper;
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.models.Program;
import com.ixrezo.mobil.models.ReleaseData;
import com.ixrezo.mobil.models.ServiceError;
import com.ixrezo.mobil.utils.DigiPlayApp;
import com.ixrezo.mobil.utils.Enums;
import com.ixrezo.mobil.utils.Global;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.octoshape.android.client.OctoStatic;
import com.octoshape.android.client.OctoshapePortListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import octoshape.osa2.ClientInfo;
import octoshape.osa2.Problem;
import octoshape.osa2.android.OctoshapeSystem;
import octoshape.osa2.android.StreamPlayer;
import octoshape.osa2.android.listeners.MediaPlayerListener;
import octoshape.osa2.android.listeners.StreamPlayerListener;
import octoshape.osa2.listeners.OctoshapeSystemListener;
import octoshape.osa2.listeners.ProblemListener;
import octoshape.osa2.listeners.UMetaDataListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every asynchronous answer comes back as a method of this activity. The interfaces cover channel
 * taps from TvAdapter, player events from mPlayer, Octoshape release and ticket answers and their
 * errors, and the network listener used by the guide request.
 */
public class PlayerLiveTvActivity extends AppCompatActivity implements
        TvAdapterInterface, DigiPlayerListeners.EventListener, OctoCallbackInterface.OctoTicketCallback,
        OctoCallbackInterface, NetworkRequestListener {
    static final String TAG = "PLAYER-LIVE-TV";
    static final String TAGADs = "DFP-A";
    private static AsyncTask<Void, String, String> getTicketTask;
    /**
     * Static, so it outlives the activity instance. isAdDefined sets it from the release data's
     * VAST URL, and onResume passes it to requestAds.
     */
    static String mDefaultAdTagUrl;
    /**
     * Stays null until the first content URL arrives, and createPlayer replaces it for every
     * resolved URL, so most call sites check both it and its inner player for null.
     */
    DigiturkPlayer mPlayer;
    DigiPlayerView digiPlayerView;
    Context mContext;
    Menu mActionMenu;
    ActionBar mActionbar;
    SurfaceView mSurfaceMain;
    SurfaceHolder mHolderMain;
    /**
     * Octoshape stream player for the current link. setupStream replaces it on every initializeOSA
     * call, and OctoTicketRetrieved later gives it the authorization and starts it.
     */
    StreamPlayer sp;
    FrameLayout mContainer;
    ListView mLVGuide;
    RecyclerView mRvChannels;
    AdapterForPrograms mAdapter;
    TvAdapter mAdapterTv;
    ProgressBar mProgressLiveTv;
    LinearLayout mLayoutController;
    ImageButton mBtnGuide, mBtnGuideStatic, mBtnChannel, mBtnChannelStatic;
    Button mBtnPlay, mBtnForward, mBtnReplay, mBtnFullScreen;
    SeekBar mSeekbar;
    TextView mTvTime, mTvSeekbar, mTvPosition;
    RelativeLayout mLayoutGuide, mLayoutChannelList;
    SurfaceView mOverlay;
    /**
     * Created by initializeOctoshape; while it is non-null, onDestroy terminates the Octoshape
     * system.
     */
    OctoshapeSystem os;
    /**
     * mUSerId is the text drawn on the overlay and is cleared when a floating cycle ends, while
     * mUSerIdForShowError keeps the id so it can be appended to error dialogs; position is the
     * overlay placement code read from stream metadata.
     */
    String mUSerId = "", mUSerIdForShowError = "", position = "";
    /**
     * mTicket and mMd5HashSum form the authorization pair given to sp, mContentUrl is the URL
     * createPlayer builds the player from, and authID is the connection id from the Octoshape
     * system listener, reused for later ticket requests.
     */
    String mTicket, mMd5HashSum,
            mContentUrl, authID;
    Product mMatch;
    Channel mChannel;
    Guide mGuide;
    ReleaseData mReleaseData;
    /**
     * seekOffset is the timeshift in milliseconds, mAdProgress is the ad position saved on pause,
     * and mTotalDuration is the DVR window length from resolvedOsaSeek or, for ErStreamLive, the
     * player duration.
     */
    int videoWidth = 0, videoHeight = 0, seekOffset = 0, mAdProgress, mTotalDuration;
    List<Channel> mChannelList;
    List<Program> mListProgram;
    /**
     * Wall-clock time of the timeshifted position; null means live. runnableUpdateTime advances it
     * one second per tick, and the seek paths set or clear it.
     */
    private Calendar mSeekedTime;
    Boolean mIsScreenStretched = false;
    /**
     * Chosen by setStreamUrl and flipped by the quality menu item; onCreateOptionsMenu shows the
     * HD-selected icon from it.
     */
    Boolean isHD = false;
    /**
     * isMatch is true for the Sport stream type and hides the guide and channel buttons; isPaused
     * follows the play button; isAdPlaying and isAdPaused follow the ad player.
     */
    boolean isMatch = false, isPaused = false,
            isAdPlaying = false, isAdPaused = false;
    /**
     * Set when initializeOctoshape has created the system and cleared by onNewIntent; the ad error
     * and content-resume paths start the stream only while it is false.
     */
    private boolean isOctSystemInitialized = false;
    LinkedList<Uri> urlQueue = new LinkedList<>();
    int mStreamType;
    /**
     * Number of 3-second ticks the floating overlay has run in the current cycle, compared with
     * timeToLive / 3.
     */
    private int mOCnt = 0;
    /**
     * Link passed to initializeOSA; copied from streamUrl wherever streamUrl is chosen again.
     */
    String streamUrl, strPlayerStream = "";
    StreamPlayer mStreamPlayer;
    /**
     * mAdPlayer is a plain MediaPlayer created for each ad in loadAd and released and nulled by
     * releaseAdPlayer.
     */
    MediaPlayer mMediaPlayer, mAdPlayer;
    /**
     * IMA objects built in prepareADComponents. mAdsManager exists from onAdsManagerLoaded until a
     * COMPLETED or ALL_ADS_COMPLETED event, and onResume and onPause use it to resume or pause a
     * running ad.
     */
    AdsLoader mAdsLoader;
    ImaSdkFactory mSdkFactory;
    AdDisplayContainer mAdDisplayContainer;
    ContentProgressProvider mContentProgressProvider;
    VideoAdPlayer mVideoAdPlayer;
    AdsManager mAdsManager;
    /**
     * Main-thread handler handed to the player in initializePlayer.
     */
    Handler mainHandler;
    private String mChannelName = "";
    private Tracker mGaTracker;
    /**
     * IMA registers its callbacks through addCallback; the ad player notifies them when an ad ends
     * or resumes.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks =
            new ArrayList<>(1);
    /**
     * mOverlayFloat drives the floating overlay loop, mOctoShapeIdHandler posts the one-off id
     * toast, and analyticsHandler repeats the analytics event; their callbacks are removed before
     * a stream restart and in onDestroy.
     */
    private Handler mOverlayFloat = new Handler(), mOctoShapeIdHandler = new Handler(),
            analyticsHandler = new Handler();
    /**
     * handlerPlayerControlPanel hides the controls after a timeout, handlerUpdateTimeText ticks
     * the timeshift clock, and handlerForwardBackward holds the one-second wait after jump
     * presses.
     */
    private final Handler handlerPlayerControlPanel = new Handler(), handlerUpdateTimeText = new Handler(),
            handlerForwardBackward = new Handler();
    /**
     * timeToLive is the overlay lifetime in seconds from metadata, 30 by default; mClickCount is
     * the net number of pending 30-second jump presses, positive forward and negative back.
     */
    private int timeToLive = 30, mClickCount = 0;
    /**
     * Lets onPlayerStateChanged perform the initial seekTo of an ErStreamLive stream only on the
     * first ready state after start or after onPause, which clears it.
     */
    private boolean isStreamInitialized = false;
    /**
     * Handles the local DT-BROADCAST-EVENTS broadcasts registered in onStart. Whatever the
     * message, playback and the clock stop first, then the dialog matching the message text is
     * shown.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("DT-BROADCAST-MESSAGE");
            Log.d(TAG, "Got message: " + message);

            // Stopping before any dialog keeps the stream from running behind it.
            if (mPlayer != null && mPlayer.getPlayer() != null) {
                handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);
                mPlayer.getPlayer().stop();
            }

            // MULTILOGIN and CONNECTION-ERROR offer the same choice. Logging in again clears the
            // user settings and the stored data except the init data, sets the login state and
            // restarts at LoginActivity; closing only finishes this activity.
            if (message.equals("MULTILOGIN")) {
                new AlertDialog.Builder(mContext)
                        .setMessage(getString(R.string.alert_multilogin) + " (" + mUSerIdForShowError + ")")
                        .setTitle(getResources().getString(R.string.str_info))
                        .setCancelable(false)
                        .setIcon((R.drawable.busy_wheel))
                        .setPositiveButton(getResources().getString(R.string.menu_login),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        SPreferencesHelper.removePreferences(mContext, SPreferencesHelper.SHARED_PREFS_USER_SETTINGS);
                                        Global.clearDataExceptInit(mContext);
                                        SPreferencesHelper.setLoginState(mContext, true);

                                        Intent i = new Intent(mContext, LoginActivity.class);
                                        // NEW_TASK with CLEAR_TASK replaces the whole task, so
                                        // Back cannot return into the player after the logout.
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                        finish();
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .show();
            }

            // Same logout-or-close flow as MULTILOGIN, with the session connection error text.
            if (message.equals("CONNECTION-ERROR")) {
                new AlertDialog.Builder(mContext)
                        .setMessage(getString(R.string.alert_connectionerror_sessionchecker) + " (" + mUSerIdForShowError + ")")
                        .setTitle(getResources().getString(R.string.str_info))
                        .setCancelable(false)
                        .setIcon((R.drawable.busy_wheel))
                        .setPositiveButton(getResources().getString(R.string.menu_login),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        SPreferencesHelper.removePreferences(mContext, SPreferencesHelper.SHARED_PREFS_USER_SETTINGS);
                                        Global.clearDataExceptInit(mContext);
                                        SPreferencesHelper.setLoginState(mContext, true);

                                        Intent i = new Intent(mContext, LoginActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                        finish();
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .show();
            }

            // The licence timeout dialog has only an OK button, which finishes the activity.
            if (message.equals("LICENSE-TIMEOUT")) {
                showLicenseTimeoutMessage();
            }

            // A location error shows nothing and only stops the player, which the code at the top
            // of onReceive has already done.
            if (message.equals("LOCATION-ERROR")) {
                if (mPlayer != null && mPlayer.getPlayer() != null) {
                    mPlayer.getPlayer().stop();
                }
            }

        }
    };

    /**
     * Reads the stream type, channel, product and release data from the extras. Without release
     * data it shows an error dialog and sets nothing else, which is why onResume returns early
     * then. Otherwise it picks the stream URL, wires every view and listener, sends users without
     * stored data to login, loads the guide and channel strip for TV channels, and prepares the ad
     * objects. Playback itself starts in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_live_tv);

        mContext = this;

        //Analytics Configuration Initialization
        mGaTracker = ((DigiPlayApp) mContext.getApplicationContext()).getTracker();

        Bundle extras = getIntent().getExtras();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // permitAll lets network and disk calls run on the main thread without a strict mode
            // violation.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        //  Channel:    IS NULL if this a match broadcast
        //  Match:      IS NULL if this is a TV channel broadcast
        mStreamType = extras.getInt(Global.INTENT_EXTRA_STREAM_TYPE, Enums.FragmentType.Tv.getCode());
        mChannel = (Channel) extras.getSerializable(Global.INTENT_EXTRA_CHANNEL);
        mMatch = (Product) extras.getSerializable(Global.INTENT_EXTRA_PRODUCT);
        mReleaseData = (ReleaseData) extras.getSerializable(Global.INTENT_EXTRA_RELEASE_DATA);

        if (mReleaseData == null) {
            showErrorMessage("DP5001 : Hata oluştu, lütfen yayını tekrar başlatınız.");
        } else {

            // setStreamUrl reads mReleaseData, so it can only run on this branch.
            setStreamUrl();

            if (mStreamType == Enums.FragmentType.Sport.getCode()) isMatch = true;

            // Timeshift requested by the caller, a long extra in milliseconds truncated to int.
            seekOffset = (int) getIntent().getLongExtra(Global.INTENT_EXTRA_SEEKOFFSET, 0);

            mActionbar = getSupportActionBar();
            mActionbar.setHomeButtonEnabled(true);
            mActionbar.setDisplayShowHomeEnabled(true);
            mActionbar.setDisplayHomeAsUpEnabled(true);

            // The title shows the channel's first guide program when there is one; bindGuideList
            // later replaces it through setTitle.
            if (mChannel != null && mChannel.getGuide() != null &&
                    mChannel.getGuide().getCPrograms() != null &&
                    mChannel.getGuide().getCPrograms().size() > 0 &&
                    mChannel.getGuide().getCPrograms().get(0) != null)
                mActionbar.setTitle(mChannel.getGuide().getCPrograms().get(0).getPName());
            else
                mActionbar.setTitle("");

            mainHandler = new Handler();
            mSurfaceMain = (SurfaceView) findViewById(R.id.surfaceMain);
            digiPlayerView = (DigiPlayerView) findViewById(R.id.player_view);
            mContainer = (FrameLayout) findViewById(R.id.flContainer);
            mLayoutGuide = (RelativeLayout) findViewById(R.id.rlGuide);
            mLayoutChannelList = (RelativeLayout) findViewById(R.id.rlChannelList);
            mRvChannels = (RecyclerView) findViewById(R.id.rwChannelList);
            mLVGuide = (ListView) findViewById(R.id.lstGuide);
            // A tap on a guide row timeshifts to that program, see onItemClickListenerForItems.
            mLVGuide.setOnItemClickListener(onItemClickListenerForItems);
            mProgressLiveTv = (ProgressBar) findViewById(R.id.pbLiveTv);

            mLayoutController = (LinearLayout) findViewById(R.id.llControllerLiveTV);
            mBtnPlay = (Button) findViewById(R.id.btnPlay);
            mBtnForward = (Button) findViewById(R.id.btnForward);
            mBtnForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forward30Seconds();
                }
            });
            mBtnReplay = (Button) findViewById(R.id.btnReplay);
            mBtnReplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backward30Seconds();
                }
            });
            mTvTime = (TextView) findViewById(R.id.tvTime);
            mSeekbar = (SeekBar) findViewById(R.id.seekBarVideo);
            mTvSeekbar = (TextView) findViewById(R.id.tvSeekbar);
            mBtnFullScreen = (Button) findViewById(R.id.btnFullScreen);
            mBtnFullScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button alternates between fill and fit, tracked by mIsScreenStretched.
                    if (!mIsScreenStretched)
                        stretchVideoScreen();
                    else
                        adjustVideoScreen();
                }
            });

            // Pausing stops the player, the clock and analytics, but keeps the player. Resuming
            // goes back through initStream, which reopens Octoshape links and resumes or rebuilds
            // the ErStreamLive player.
            mBtnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While no player exists the button does nothing.
                    if (mPlayer != null) {
                        if (!isPaused) {
                            if (mPlayer.getPlayer() != null) {
                                handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);

                                if (analyticsHandler != null)
                                    analyticsHandler.removeCallbacks(callAnalytics);
                                if (mPlayer.getPlayer() != null) {
                                    mPlayer.getPlayer().setPlayWhenReady(false);
                                }
                                mBtnPlay.setBackgroundResource(R.mipmap.ic_play_arrow_36dp);
                                isPaused = true;
                            }
                        } else {
                            mBtnPlay.setBackgroundResource(R.mipmap.ic_pause_36dp);
                            isPaused = false;
                            if (mPlayer != null) {
                                // Octoshape links get a new player from gotUrl once initializeOSA
                                // reopens them, so the current one is released first.
                                if (mReleaseData.getCodecType() == Enums.CodecType.OctoshapeLive.getCode())
                                    releaseMediaPlayer();
                            }
                            // The spinner stays until onPlayerStateChanged sees a ready state.
                            mProgressLiveTv.setVisibility(View.VISIBLE);

                            initStream();
                        }
                    }
                }
            });

            // The view's own controller is off; mLayoutController serves as the control panel.
            digiPlayerView.setUseController(false);
            // A tap shows the panel and schedules playerControlPanelHide after
            // Global.PLAYER_CONTROLPANEL_TIMEOUT, or hides it at once when it is already visible.
            // Returning false lets the view handle the touch as well.
            digiPlayerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mLayoutController.getVisibility() != View.VISIBLE) {
                        MenuHelper.showSystemUI(digiPlayerView);
                        mActionbar.show();
                        if (!isMatch) {
                            mBtnGuideStatic.setVisibility(View.VISIBLE);
                            mBtnChannelStatic.setVisibility(View.VISIBLE);
                            mBtnGuideStatic.requestLayout();
                            mBtnChannelStatic.requestLayout();
                        }
                        mLayoutController.setVisibility(View.VISIBLE);
                        // Removing the pending hide first restarts the timeout instead of queueing
                        // a second hide.
                        handlerPlayerControlPanel.removeCallbacks(playerControlPanelHide);
                        handlerPlayerControlPanel.postDelayed(playerControlPanelHide, Global.PLAYER_CONTROLPANEL_TIMEOUT);
                    } else {
                        handlerPlayerControlPanel.post(playerControlPanelHide);
                    }
                    return false;
                }
            });

            // Without stored user data the user is logged out and sent to login; the rest of
            // onCreate still runs while the activity finishes.
            if (Global.getUserData(mContext) == null) {
                SPreferencesHelper.removePreferences(mContext, SPreferencesHelper.SHARED_PREFS_USER_SETTINGS);
                Global.clearDataExceptInit(mContext);
                SPreferencesHelper.setLoginState(mContext, true);

                Intent i = new Intent(mContext, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            } else
                mUSerIdForShowError = (Global.getUserData(mContext).getOctoshapeUniqueID() == null) ? "" : Global.getUserData(mContext).getOctoshapeUniqueID();

            // The controls start hidden until the first tap on the video.
            mActionbar.hide();
            mLayoutController.setVisibility(View.GONE);

            mBtnGuide = (ImageButton) findViewById(R.id.btnGuide);
            mBtnGuide.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    animateGuideLayout();
                }
            });

            mBtnGuideStatic = (ImageButton) findViewById(R.id.btnGuideStatic);
            mBtnGuideStatic.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    animateGuideLayout();
                }
            });

            mBtnChannel = (ImageButton) findViewById(R.id.btnChannelList);
            mBtnChannel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateChannelListLayout();
                }
            });
            mBtnChannelStatic = (ImageButton) findViewById(R.id.btnChannelListStatic);
            mBtnChannelStatic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateChannelListLayout();
                }
            });

            // A transparent surface above the video carries the user-id text; its callbacks redraw
            // it whenever it is created or resized.
            mOverlay = (SurfaceView) findViewById(R.id.overlay);
            // Media-overlay Z order puts this surface above the video surfaces while staying below
            // the window.
            mOverlay.setZOrderMediaOverlay(true);
            // RGBA_8888 gives the surface an alpha channel, so cleared areas show the video
            // through.
            mOverlay.getHolder().setFormat(PixelFormat.RGBA_8888);
            mOverlay.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    surfaceDrawing(holder);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                           int height) {
                    surfaceDrawing(holder);
                }
            });

            strPlayerStream = streamUrl;
            mChannelList = Global.getChannelList();


            // Only TV channels get a guide request and the horizontal channel strip; a sports
            // broadcast hides both static buttons instead.
            if (!isMatch) {
                getGuide();
                //-Initialization of channel list
                mAdapterTv = new TvAdapter(this, mChannelList, this, false);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                mRvChannels.setLayoutManager(layoutManager);
                mRvChannels.setAdapter(mAdapterTv);
            } else {
                mBtnChannelStatic.setVisibility(View.GONE);
                mBtnGuideStatic.setVisibility(View.GONE);
            }

            // The spinner and the live label show until playback is ready.
            mProgressLiveTv.setVisibility(View.VISIBLE);
            mTvTime.setText(R.string.player_live_stream);

            // The main surface hosts the ad player.
            mHolderMain = mSurfaceMain.getHolder();
            mHolderMain.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // When the surface is recreated while an ad is paused, the ad player is bound
                    // to the new surface so playAd can continue on it.
                    if (isAdPaused && mAdPlayer != null)
                        mAdPlayer.setDisplay(mHolderMain);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                           int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                }
            });
            // The IMA objects must exist before onResume, which may call requestAds.
            prepareADComponents();
        }
    }

    /**
     * Chooses streamUrl and isHD. Without an HD URL the normal URL is used. Otherwise the
     * livetv_quality_list preference decides: "0" picks HD only on an active Wi-Fi network, "1"
     * picks HD whenever it is set, and any other value picks the normal URL. For example "0" on
     * mobile data gives the normal URL with isHD false. A decoding failure only logs and leaves
     * streamUrl as it was.
     */
    public void setStreamUrl() {
        if (MenuHelper.IsNullOrWhiteSpace(mReleaseData.getUrlHD())) {
            //-Stream will play on low quality
            try {
                streamUrl = URLDecoder.decode(mReleaseData.getUrl(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            isHD = false;
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            ConnectivityManager mConnectivity = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);

            // Null when no network is active, which counts as not Wi-Fi.
            NetworkInfo info = mConnectivity.getActiveNetworkInfo();
            String selectedQuality = prefs.getString("livetv_quality_list", "0");

            try {
                //-It will detect the quality of stream if over wi-fi and if user choosed defaulf option
                if (selectedQuality.equals("0")) {
                    if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI &&
                            !MenuHelper.IsNullOrWhiteSpace(mReleaseData.getUrlHD())) {
                        streamUrl = URLDecoder.decode(mReleaseData.getUrlHD(), "UTF-8");
                        isHD = true;
                    } else {
                        streamUrl = URLDecoder.decode(mReleaseData.getUrl(), "UTF-8");
                        isHD = false;
                    }
                } else if (selectedQuality.equals("1")) {
                    if (!MenuHelper.IsNullOrWhiteSpace(mReleaseData.getUrlHD())) {
                        streamUrl = URLDecoder.decode(mReleaseData.getUrlHD(), "UTF8");
                        isHD = true;
                    } else {
                        streamUrl = URLDecoder.decode(mReleaseData.getUrl(), "UTF-8");
                        isHD = false;
                    }
                } else {
                    streamUrl = URLDecoder.decode(mReleaseData.getUrl(), "UTF-8");
                    isHD = false;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Rebuilds the options menu so the quality icon matches the new isHD.
        invalidateOptionsMenu();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Clearing the flag lets the ad error and content-resume paths start the new stream.
        isOctSystemInitialized = false;
        // setIntent makes getIntent return the new intent, from which processExtraData reads the
        // seek offset.
        setIntent(intent);
        processExtraData(intent);
    }

    /**
     * Reloads the stream fields from the new intent, resets the clock to live and sends a screen
     * view for the new channel; the following onResume starts playback. The title changes only
     * when the channel has a guide program.
     */
    private void processExtraData(Intent intent) {
        Bundle extras = intent.getExtras();

        mContext = this;
        mStreamType = extras.getInt(Global.INTENT_EXTRA_STREAM_TYPE, Enums.FragmentType.Tv.getCode());
        mChannel = (Channel) extras.getSerializable(Global.INTENT_EXTRA_CHANNEL);
        mMatch = (Product) extras.getSerializable(Global.INTENT_EXTRA_PRODUCT);
        mReleaseData = (ReleaseData) extras.getSerializable(Global.INTENT_EXTRA_RELEASE_DATA);

        setStreamUrl();

        if (mChannel != null && mChannel.getGuide() != null &&
                mChannel.getGuide().getCPrograms() != null &&
                mChannel.getGuide().getCPrograms().size() > 0 &&
                mChannel.getGuide().getCPrograms().get(0) != null)
            mActionbar.setTitle(mChannel.getGuide().getCPrograms().get(0).getPName());

        if (mStreamType == Enums.FragmentType.Sport.getCode())
            isMatch = true;

        // A null clock means live, so the label goes back to the red live text.
        mSeekedTime = null;
        mTvTime.setTextColor(Color.RED);
        mTvTime.setText(Html.fromHtml("<strong>Canlı Yayın</strong>"));

        seekOffset = (int) getIntent().getLongExtra(Global.INTENT_EXTRA_SEEKOFFSET, 0);

        strPlayerStream = streamUrl;

        // Records the new channel and restarts the analytics event schedule.
        sendGoogleAnalytics();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without release data onCreate only showed the error dialog, so there is nothing to start.
        if (mReleaseData == null)
            return;
        // A running ad is resumed instead of starting content.
        if (mAdsManager != null && isAdPlaying) {
            mAdsManager.resume();
        } else if (!isAdDefined()) {
            // Without an ad, the codec type picks the start path: ErStreamLive builds the player
            // directly, anything else goes through Octoshape.
            if (mReleaseData.getCodecType() == Enums.CodecType.ErStreamLive.getCode())
                initializeErStream();
            else
                initializeOctoshape();
        } else {
            // With an ad, the main surface is shown in front for the ad player, and the stream
            // starts once the ad ends or fails.
            mSurfaceMain.setVisibility(View.VISIBLE);
            mSurfaceMain.bringToFront();
            requestAds(mDefaultAdTagUrl);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (analyticsHandler != null)
            analyticsHandler.removeCallbacks(callAnalytics);

        // Clearing the flag makes the next ready state of an ErStreamLive stream seek to
        // seekOffset again.
        isStreamInitialized = false;
        // The content player is released on pause; initStream or a new stream start rebuilds it.
        if (mPlayer != null) mPlayer.releasePlayer();
        if (mAdsManager != null && isAdPlaying) {
            mAdsManager.pause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so session broadcasts are handled only while
        // the activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("DT-BROADCAST-EVENTS"));

        // Start Session Checker
        Intent i = new Intent(mContext, SessionChecker.class);
        // The SessionChecker service runs over the same span as the receiver.
        startService(i);
    }

    @Override
    protected void onStop() {
        super.onStop();

        handlerPlayerControlPanel.removeCallbacks(playerControlPanelHide);

        if (analyticsHandler != null)
            analyticsHandler.removeCallbacks(callAnalytics);

        // Releases the content player so nothing plays while stopped.
        releaseMediaPlayer();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        // Stop Session Checker
        Intent i = new Intent(mContext, SessionChecker.class);
        stopService(i);
    }

    @Override
    protected void onDestroy() {
        releaseMediaPlayer();

        if (os != null) {
            // The Runnable runs when Octoshape termination completes and calls finish.
            OctoStatic.terminate(new Runnable() {
                public void run() {
                    finish(); // continue
                }
            });
        }
        // Removes pending overlay, toast, analytics and clock callbacks so none of them touches
        // the destroyed views.
        if (mOverlayFloat != null)
            mOverlayFloat.removeCallbacks(floating);

        if (mOctoShapeIdHandler != null)
            mOctoShapeIdHandler.removeCallbacks(octoShapeIdRunnable);

        if (analyticsHandler != null)
            analyticsHandler.removeCallbacks(callAnalytics);

        handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The quality menu appears only for non-ErStreamLive codecs with an HD URL, because
        // switching quality reopens the link through initializeOSA.
        if (mReleaseData != null && mReleaseData.getCodecType() != Enums.CodecType.ErStreamLive.getCode() &&
                !MenuHelper.IsNullOrWhiteSpace(mReleaseData.getUrlHD())) {
            getMenuInflater().inflate(R.menu.octo_menu, menu);

            if (isHD)
                menu.findItem(R.id.action_quality).setIcon(R.mipmap.hd_selected);
        }

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * The quality item pauses the player and reopens the Octoshape link at the other quality;
     * seekOffset is kept, so the timeshift survives the switch. Nothing happens when the other URL
     * is blank. Home finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_quality) {
            // Pausing first keeps the old stream quiet while the new link opens.
            if (mPlayer != null && mPlayer.getPlayer() != null)
                mPlayer.getPlayer().setPlayWhenReady(false);

            if (isHD) {
                if (!MenuHelper.IsNullOrWhiteSpace(mReleaseData.getUrl())) {
                    isHD = false;
                    item.setIcon(R.mipmap.hd);
                    streamUrl = URLDecoder.decode(mReleaseData.getUrl());
                    strPlayerStream = streamUrl;
                    mProgressLiveTv.setVisibility(View.VISIBLE);
                    // A positive offset reopens with that latency, otherwise at live.
                    if (seekOffset > 0) {
                        initializeOSA(strPlayerStream, seekOffset);
                    } else
                        initializeOSA(strPlayerStream);
                }
            } else {
                if (!MenuHelper.IsNullOrWhiteSpace(mReleaseData.getUrlHD())) {
                    isHD = true;
                    item.setIcon(R.mipmap.hd_selected);
                    streamUrl = URLDecoder.decode(mReleaseData.getUrlHD());
                    strPlayerStream = streamUrl;
                    mProgressLiveTv.setVisibility(View.VISIBLE);
                    if (seekOffset > 0)
                        initializeOSA(strPlayerStream, seekOffset);
                    else
                        initializeOSA(strPlayerStream);
                }
            }

        } else if (id == android.R.id.home) {
            finish();
        } else
            return super.onOptionsItemSelected(item);

        return true;
    }

    /**
     * Runs one second after the last jump press and applies the mClickCount steps of 30 seconds.
     * Forward moves progress ahead and measures what remains to the live edge; backward adds the
     * steps to the distance behind live. Octoshape links are reopened, and the latency comes from
     * the seekOffset field read in OctoTicketRetrieved. Other codecs seek the player to a
     * position.
     */
    Runnable runnableForwardBackward = new Runnable() {
        @Override
        public void run() {
            mTvSeekbar.setVisibility(View.GONE);
            if (mClickCount != 0) {
                mProgressLiveTv.setVisibility(View.VISIBLE);

                handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);
                // Forward example: max 3 600 000, progress 3 000 000 and count 2 give progress 3
                // 060 000, mls 540 000 and dk 9, so seekOffset becomes 540 000.
                if (mClickCount > 0) {
                    int progress = mSeekbar.getProgress() + (mClickCount * 30 * 1000),
                            mls = mSeekbar.getMax() - progress,
                            dk = mls / 1000 / 60;

                    // Under one minute behind live (dk 0) counts as live, seekOffset 0.
                    if (dk <= 0)
                        seekOffset = 0;
                    else
                        seekOffset = mls;

                    // The clock is set to now minus mls, the wall-clock time of the target point.
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.MILLISECOND, -mls);
                    mSeekedTime = cal;
                    if (mPlayer != null && mPlayer.getPlayer() != null)
                        mPlayer.getPlayer().setPlayWhenReady(false);
                    mClickCount = 0;
                    if (mReleaseData.getCodecType() == Enums.CodecType.OctoshapeLive.getCode())
                        initializeOSA(strPlayerStream);
                    else {
                        // Non-Octoshape codecs take a position: a live target keeps the current
                        // bar progress, any other target uses the new progress.
                        if (seekOffset == 0)
                            seekOffset = mSeekbar.getProgress();
                        else
                            seekOffset = progress;

                        mPlayer.getPlayer().seekTo(seekOffset);
                    }
                } else {
                    // Backward example: max 3 600 000, progress 3 000 000 and count -1 give
                    // seekOffset 630 000; at the live edge with count -2 the second formula gives
                    // 3 540 000, and in both cases the branch below recomputes seekOffset as mls.
                    if (mSeekbar.getMax() != mSeekbar.getProgress())
                        seekOffset = mSeekbar.getMax() - mSeekbar.getProgress() - (mClickCount * 30 * 1000);
                    else
                        seekOffset = mSeekbar.getMax() + (mClickCount * 30 * 1000);

                    if (mPlayer != null && mPlayer.getPlayer() != null)
                        mPlayer.getPlayer().setPlayWhenReady(false);

                    // Zero or less means the steps reached live, so the clock and the count are
                    // reset.
                    if (seekOffset <= 0) {
                        seekOffset = 0;
                        mClickCount = 0;
                        //-Seek timer reset
                        mSeekedTime = null;
                        if (mReleaseData.getCodecType() == Enums.CodecType.OctoshapeLive.getCode())
                            initializeOSA(strPlayerStream);
                        else
                            mPlayer.getPlayer().seekTo(seekOffset);
                    } else {
                        // Example: max 3 600 000, progress 3 600 000 and count -2 give progress 3
                        // 540 000 and mls 60 000, so Octoshape reopens 60 seconds behind live.
                        int progress = mSeekbar.getProgress() + (mClickCount * 30 * 1000),
                                mls = mSeekbar.getMax() - progress;
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.MILLISECOND, -mls);
                        mSeekedTime = cal;
                        mClickCount = 0;
                        seekOffset = mls;
                        if (mReleaseData.getCodecType() == Enums.CodecType.OctoshapeLive.getCode())
                            initializeOSA(strPlayerStream, seekOffset);
                        else {
                            // ErStreamLive seeks to the new bar position rather than to the
                            // distance behind live.
                            seekOffset = progress;
                            mPlayer.getPlayer().seekTo(seekOffset);
                        }
                    }
                }
            }
        }
    };
    /**
     * Hides the system UI, the action bar and the controller, plus the static guide and channel
     * buttons for TV channels. INVISIBLE keeps their layout space.
     */
    private Runnable playerControlPanelHide = new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            Log.i(TAG, "Player Control Panel Hide");

            MenuHelper.hideSystemUI(digiPlayerView, mContext);

            if (!isMatch) {
                mBtnChannelStatic.setVisibility(View.INVISIBLE);
                mBtnGuideStatic.setVisibility(View.INVISIBLE);
            }
            mLayoutController.setVisibility(View.INVISIBLE);
            mActionbar.hide();
        }
    };

    /**
     * Each press adds one step and restarts the one-second wait, so rapid presses collapse into
     * one seek; meanwhile the label previews the target time.
     */
    public void forward30Seconds() {
        handlerForwardBackward.removeCallbacks(runnableForwardBackward);
        mClickCount++;
        mTvSeekbar.setVisibility(View.VISIBLE);
        mTvSeekbar.setText(Html.fromHtml(calculateSeekedTime()));
        handlerForwardBackward.postDelayed(runnableForwardBackward, 1000);
    }

    /**
     * Mirror of forward30Seconds with one step back.
     */
    public void backward30Seconds() {
        handlerForwardBackward.removeCallbacks(runnableForwardBackward);
        mClickCount--;
        mTvSeekbar.setVisibility(View.VISIBLE);
        mTvSeekbar.setText(Html.fromHtml(calculateSeekedTime()));
        handlerForwardBackward.postDelayed(runnableForwardBackward, 1000);
    }

    /**
     * Returns HTML for the preview label, computed from the distance behind live after the pending
     * steps. The distance is clamped to 0..max, and the press that would cross either end is taken
     * back. Example: max and progress 3 600 000 with mClickCount -3 give jumpTime 90, mls 90 000
     * and dk 1, so the label shows -01 and the clock time 90 seconds ago.
     */
    public String calculateSeekedTime() {
        int mls, saat, dk, artandk,
                jumpTime = (mClickCount < 0) ? (mClickCount * -1) * 30 : mClickCount * 30;

        if (mClickCount < 0)
            //**? Geri Sarma
            mls = (mSeekbar.getMax() - mSeekbar.getProgress()) + (jumpTime * 1000);
        else
            //**? Ilerletme
            mls = (mSeekbar.getMax() - mSeekbar.getProgress()) - (jumpTime * 1000);

        // Taking back the last press keeps mClickCount from growing past what can still be
        // applied.
        if (mls < 0) {
            mls = 0;
            mClickCount--;
        } else if (mls > mSeekbar.getMax()) {
            mls = mSeekbar.getMax();
            mClickCount++;
        }

        //-Seek timer setettings
        Calendar cal = Calendar.getInstance();
        // Stores the target time in mSeekedTime as well, for the clock runnable.
        cal.add(Calendar.MILLISECOND, -mls);
        mSeekedTime = cal;

        String strDisplay;
        dk = mls / 1000 / 60;
        // Under one minute shows the live label and clears the clock.
        if (dk <= 0) {
            //-Seek timer reset
            strDisplay = "<strong>Canlı Yayın</strong>";
            mSeekedTime = null;
            mTvTime.setTextColor(Color.RED);
        } else if (dk <= 60) {
            mTvTime.setTextColor(Color.WHITE);
            strDisplay = String.format(Locale.US, "<strong>-%1$02d dk.</strong><br/><small>%2$tH:%2$tM</small>", dk, cal.getTime());
        } else {
            mTvTime.setTextColor(Color.WHITE);
            saat = dk / 60;
            artandk = dk - (saat * 60);

            strDisplay = String.format(Locale.US, "<strong>-%1$02d saat %2$02d dk.</strong><br/><small>%3$tH:%3$tM</small>", saat, artandk, cal.getTime());
        }

        return strDisplay;
    }

    /**
     * Pairs with adjustVideoScreen; mIsScreenStretched records which ran last so the full-screen
     * button alternates them.
     */
    public void stretchVideoScreen() {
        // Resize mode 3: fill
        digiPlayerView.setResizeMode(3);
        mBtnFullScreen.setBackgroundResource(R.mipmap.ic_fullscreen_exit_36dp);
        mIsScreenStretched = true;
    }

    public void adjustVideoScreen() {
        // Resize mode 0: fit
        digiPlayerView.setResizeMode(0);
        mBtnFullScreen.setBackgroundResource(R.mipmap.ic_fullscreen_36dp);
        mIsScreenStretched = false;
    }

    /**
     * Octoshape links reopen through initializeOSA with or without latency. Other codecs resume
     * the existing inner player, or build and initialise a new one when mPlayer has no inner
     * player.
     */
    private void initStream() {
        if (mReleaseData.getCodecType() == Enums.CodecType.OctoshapeLive.getCode()) {
            if (seekOffset > 0)
                initializeOSA(strPlayerStream, seekOffset);
            else
                initializeOSA(strPlayerStream);
        } else {
            if (mPlayer.getPlayer() != null)
                mPlayer.getPlayer().setPlayWhenReady(true);
            else {
                createPlayer();
                initializePlayer();
            }
        }
    }

    /**
     * Builds a new player from mContentUrl, the DRM token and ticket, and the decoded rights URL
     * as proxy, then binds it to digiPlayerView with this activity as event listener. If the
     * rights URL cannot be decoded it logs and returns, leaving mPlayer as it was. The ticket,
     * token and custom data are only logged as set or not set.
     */
    private void createPlayer() {
        Log.d("TDRM-ProxyUrl: ", mReleaseData.getProxyUrl() == null ? "no proxy" : mReleaseData.getProxyUrl());
        Log.d("TDRM-DrmRightsUrl: ", mReleaseData.getDrmRightsURL() == null ? "no drmRightsUrl" : mReleaseData.getDrmRightsURL());
        Log.d("TDRM-DrmTicket: ", mReleaseData.getDrmTicket() == null ? "no drmTicket" : "set");
        Log.d("TDRM-DrmToken", mReleaseData.getDrmToken() == null ? "no drmToken" : "set");
        Log.d("TDRM-CustomData", mReleaseData.getDxCustomData() == null ? "no customData" : "set");
        Log.d("TDRM-TicketUrl", mReleaseData.getUrl());
        Log.d("TDRM-ReleaseId", mReleaseData.getReleaseID());
        Log.d("TDRM-CodecType", String.valueOf(mReleaseData.getCodecType()));

        String drmRightsUrl = "";
        try {
            if (!MenuHelper.IsNullOrWhiteSpace(mReleaseData.getDrmRightsURL()))
                drmRightsUrl = URLDecoder.decode(mReleaseData.getDrmRightsURL(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        // mContentUrl must be set first, by initializeErStream or by the stream player's gotUrl.
        Uri contentUri = Uri.parse(mContentUrl);
        mPlayer = (DigiturkPlayer) DigiturkPlayer
                .createPlayerInstance()
                .attachActivity(this)
                .setContentUri(contentUri)
                .setToken(mReleaseData.getDrmToken())
                .setTicket(mReleaseData.getDrmTicket())
                .setProxyUrl(drmRightsUrl)
                .setUserAgent(Util.getUserAgent(this, "Android-PLAYTR"));
        mPlayer.setPlayerView(digiPlayerView);
        mPlayer.setPlayerEventListener(this);
    }

    /**
     * Always follows createPlayer; every caller runs the two back to back on the UI thread.
     */
    private void initializePlayer() {
        mPlayer.initiliazePlayer(mainHandler);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        Log.d(TAG, "onTimelineChanged-currentPosition: " + mPlayer.getPlayer().getCurrentPosition());
        Log.d(TAG, "onTimelineChanged-Duration: " + mPlayer.getPlayer().getDuration());
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * On a ready state while playing, it hides the spinner and aligns the seek bar. For
     * non-ErStreamLive streams max is mTotalDuration and progress sits seekOffset before the end.
     * For ErStreamLive streams max is the player duration and progress equals seekOffset.
     * Buffering shows the spinner again.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        try {
            Log.i(TAG, "playWhenReady: " + String.valueOf(playWhenReady) + " - playbackState: " + playbackState);
        } catch (Exception e) {
        }

        if (playbackState == ExoPlayer.STATE_READY && playWhenReady) {
            mProgressLiveTv.setVisibility(View.GONE);

            if (mReleaseData.getCodecType() != Enums.CodecType.ErStreamLive.getCode()) {
                // Example: mTotalDuration 7 200 000 and seekOffset 600 000 give progress 6 600
                // 000.
                mSeekbar.setMax(mTotalDuration);
                if (seekOffset > 0)
                    mSeekbar.setProgress(mSeekbar.getMax() - seekOffset);
                else
                    mSeekbar.setProgress(mTotalDuration);
            } else {
                // For ErStreamLive the window length comes from the player, since no
                // resolvedOsaSeek runs.
                mTotalDuration = (int) mPlayer.getPlayer().getDuration();

                mSeekbar.setMax(mTotalDuration);
                if (seekOffset > 0) {
                    mSeekbar.setProgress(seekOffset);

                    // The stored offset is applied once per start; later ready states after a seek
                    // do not seek again.
                    if (!isStreamInitialized) {
                        mPlayer.getPlayer().seekTo(seekOffset);
                    }
                } else {
                    mSeekbar.setProgress(mTotalDuration);
                    // This listener is attached here only when seekOffset is 0, playing at live.
                    mSeekbar.setOnSeekBarChangeListener(mSeekbarChangeListener);
                }

                isStreamInitialized = true;
            }

            // The clock restarts only when timeshifted; at live the label keeps its text.
            handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);

            //-Seek timer re call
            if (mSeekedTime != null)
                handlerUpdateTimeText.postDelayed(runnableUpdateTime, 1000);

            try {
                Log.i(TAG, "onPlayerStateChanged/STATE_READY-currentPosition: " + mPlayer.getPlayer().getCurrentPosition());
                Log.i(TAG, "onPlayerStateChanged/STATE_READY-Duration: " + mPlayer.getPlayer().getDuration());
            } catch (Exception e) {
            }
        } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
            try {
                Log.i(TAG, "onPlayerStateChanged/STATE_BUFFERING-currentPosition: " + mPlayer.getPlayer().getCurrentPosition());
                Log.i(TAG, "onPlayerStateChanged/STATE_BUFFERING-Duration: " + mPlayer.getPlayer().getDuration());
            } catch (Exception e) {
            }
            mProgressLiveTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // getExceptionType turns the error into the number shown in the dialog title.
        showExoErrorDialog(mPlayer.getExceptionType(error));
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    /**
     * The dialog is not shown once the activity is finishing; its OK button finishes it.
     */
    private void showExoErrorDialog(final int errorCode) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
        builder.setMessage(R.string.alert_unknown_error);
        builder.setTitle("Hata - " + String.valueOf(errorCode));
        builder.setCancelable(false);
        builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });
        if (mContext != null && !((Activity) mContext).isFinishing())
            builder.create().show();
    }

    /**
     * ErStreamLive streams skip Octoshape: the decoded release URL is the content URL.
     */
    private void initializeErStream() {
        mContentUrl = streamUrl;
        // runOnUiThread runs at once when already on the UI thread and posts otherwise.
        PlayerLiveTvActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createPlayer();
                initializePlayer();
            }
        });
    }

    /**
     * Releases mPlayer but keeps the reference, so later calls can still reach releasePlayer or
     * getPlayer on it.
     */
    private void releaseMediaPlayer() {
        if (mPlayer != null) {
            mPlayer.releasePlayer();
        }
    }

    /**
     * Creates the Octoshape system, marks it initialised, and opens the current link with
     * seekOffset when timeshifted. Its problem listener shows an error dialog for admin problems,
     * for link plus notfound and for code 2501, and ignores the rest.
     */
    private void initializeOctoshape() {
        // Initialize the Octoshape system
        ProblemListener problemListener = new ProblemListener() {
            public void gotProblem(Problem p) {
                Log.e("OCTO", "OCTOSHAPE INIT SYTEM : Error Code: " + p.getErrorCode() + "," + p.getMessage() + " " + p.toString());

                if (p.hasProblemId("admin")) {
                    if (p.hasProblemId("geofilter"))
                        showErrorMessage(p.getErrorCode() + " : Hata oluştu, lütfen yayını tekrar başlatınız.");
                    else
                        showErrorMessage(p.getErrorCode() + " : Hata oluştu, lütfen yayını tekrar başlatınız.");
                } else if (p.hasProblemId("link") && p.hasProblemId("notfound"))
                    showErrorMessage(p.getErrorCode() + " : Hata oluştu, lütfen yayını tekrar başlatınız.");
                else if (p.getErrorCode() == 2501)
                    showErrorMessage(p.getErrorCode() + " : Hata oluştu, lütfen yayını tekrar başlatınız.");
            }
        };

        OctoshapePortListener portListener = new OctoshapePortListener() {
            @Override
            public void onPortBound(String host, int port) {
            }
        };

        // onDestroy terminates this system only while os is non-null.
        os = OctoStatic.create(this, problemListener, portListener);

        isOctSystemInitialized = true;

        if (mMediaPlayer != null)
            releaseMediaPlayer();

        // The spinner shows until the new player reports ready.
        mProgressLiveTv.setVisibility(View.VISIBLE);

        // On this branch the link is refreshed from streamUrl; the live branch uses
        // strPlayerStream as it stands.
        if (seekOffset > 0) {
            strPlayerStream = streamUrl;
            initializeOSA(strPlayerStream, seekOffset);
        } else
            initializeOSA(strPlayerStream);
    }

    /**
     * Opens the link at live.
     */
    private void initializeOSA(String strOctoLink) {
        initializeOSA(strOctoLink, 0);
    }

    /**
     * Creates a new stream player for the link, then waits for onConnect to deliver the auth id
     * or, when one is already known, requests the ticket at once; the ticket answer starts
     * playback. The latency used then is read from the seekOffset field in OctoTicketRetrieved, so
     * callers set that field before calling.
     */
    private void initializeOSA(String strOctoLink, int seekOffset) {
        // Create a new stream
        sp = setupStream(strOctoLink);

        // The listener is set again on every call, so onConnect serves the latest stream.
        os.setOctoshapeSystemListener(new OctoshapeSystemListener() {
            @Override
            public void onConnect(String id) {
                authID = id;
                //-Get ticket from back-end
                getTicket(authID, null);
            }
        });

        // An id from an earlier connection lets the ticket be requested without waiting for
        // onConnect.
        if (authID != null) {
            getTicket(authID, null);
        }
        // Registers the player name and the API level as its version before the system opens.
        os.addPlayerNameAndVersion("androidmediaplayer", "androidmediaplayer", Build.VERSION.SDK_INT + "");

        // Open the stream
        os.open();
    }

    /**
     * Answer to a channel change from TvAdapterCallback. It parses the release, stops the overlay,
     * toast and analytics loops, reloads the guide and starts this activity again with the new
     * channel and release data. JSON that cannot be parsed shows a toast and changes nothing.
     */
    @Override
    public void OctoReleaseRetrieved(JSONObject obj) {
        ReleaseData releaseData;

        try {
            Gson gson = new Gson();
            releaseData = gson.fromJson(obj.toString(), ReleaseData.class);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "HATA: Lütfen daha sonra tekrar deneyiniz.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }

        if (mOverlayFloat != null)
            mOverlayFloat.removeCallbacks(floating);

        if (mOctoShapeIdHandler != null)
            mOctoShapeIdHandler.removeCallbacks(octoShapeIdRunnable);

        if (analyticsHandler != null)
            analyticsHandler.removeCallbacks(callAnalytics);

        //-Reload guide
        getGuide();

        // The new release data is stored before it is packed into the intent below.
        mReleaseData = releaseData;

        try {
            streamUrl = URLDecoder.decode(releaseData.getUrl(), "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }

        // The new intent carries the stream type, channel, product and release data that onCreate
        // or processExtraData read back.
        Intent intent = new Intent(mContext, PlayerLiveTvActivity.class);

        intent.putExtra(Global.INTENT_EXTRA_STREAM_TYPE, mStreamType);
        intent.putExtra(Global.INTENT_EXTRA_CHANNEL, mChannel);
        intent.putExtra(Global.INTENT_EXTRA_PRODUCT, mMatch);
        intent.putExtra(Global.INTENT_EXTRA_RELEASE_DATA, mReleaseData);
        // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.getApplicationContext().startActivity(intent);
    }


    /**
     * Builds the authorization from the ticket answer: the hash, and a ticket string of the form
     * unique=...,hardexpire=.... Playback then starts at live, or seekOffset milliseconds behind
     * live. A parse failure shows a toast and finishes.
     */
    @Override
    public void OctoTicketRetrieved(JSONObject obj) {
        try {
            Gson gson = new Gson();
            ReleaseData releaseData = gson.fromJson(obj.toString(), ReleaseData.class);
            mMd5HashSum = releaseData.getOctoHash();
            mTicket = "unique=" + releaseData.getOctoUnique() + ",hardexpire=" + releaseData.getOctoHardExpire();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "HATA: ", Toast.LENGTH_SHORT).show();
            finish();
        }
        // The authorization must be set before requestPlay so the stream can be authorised.
        sp.setAuthorization(mTicket, mMd5HashSum);

        if (seekOffset > 0)
            sp.requestPlayLiveWithLatency(seekOffset);
        else
            sp.requestPlay();
    }

    @Override
    public void OctoError(ServiceError error) {
        Log.d("OCTOERROR", error.getMessage());
        // A blank service message falls back to the generic restart text.
        showErrorMessage(error.getErrorCode() + " : " + (MenuHelper.IsNullOrWhiteSpace(error.getMessage()) ? "Hata oluştu, lütfen yayını tekrar başlatınız." : error.getMessage()));
    }

    /**
     * Posts the auth id from the authID field with the release id and, for matches, the product id
     * or, for channels, the channel id, leaving the other field empty. The answer arrives in
     * OctoTicketRetrieved or OctoError.
     */
    private void getTicket(String authid, StreamPlayer sp) {
        //CREATE "Authorization" STRING
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("OctoshapeAuthid", authID);
        postParam.put("OctoshapeFilter", "");
        postParam.put("ReleaseID", mReleaseData.getReleaseID());
        if (isMatch) {
            postParam.put("ProductID", mMatch.getID());
            postParam.put("ChannelID", "");
        } else {
            postParam.put("ProductID", "");
            postParam.put("ChannelID", mChannel.getID());
        }

        OctoHelper octoHelper = new OctoHelper();
        octoHelper.getOctoTicket(this, postParam, this);
    }

    /**
     * Used by the stream problem listener for retryable codes. It stops the clock and analytics,
     * releases the player and reopens the same link, keeping the current timeshift.
     */
    public void restartStream() {
        handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);

        if (analyticsHandler != null)
            analyticsHandler.removeCallbacks(callAnalytics);

        releaseMediaPlayer();
        if (seekOffset > 0)
            initializeOSA(strPlayerStream, seekOffset);
        else
            initializeOSA(strPlayerStream);
    }

    /**
     * Creates the stream player and attaches three listeners: problems, which retry or show a
     * dialog; user metadata, which sets up the overlay; and stream events, which deliver the
     * content URL and the DVR window. It assigns the sp field as well as returning it.
     */
    public StreamPlayer setupStream(String stream) {
        sp = os.createStreamPlayer(stream);
        sp.setProblemListener(new ProblemListener() {
            @Override
            public void gotProblem(Problem p) {
                Log.e(TAG, "gotProblem : " + p.getMessage() + " " + p.toString());

                // Codes 22 and 801 restart the stream while Global's try count is below 5,
                // incrementing it each time; past that they fall through to the dialogs below.
                if ((p.getErrorCode() == 22 || p.getErrorCode() == 801) && Global.getTryCount() < 5) {
                    Global.incTryCount();
                    restartStream();
                } else {
                    // Problems tagged normal show nothing; authduplicate shows the dialog that
                    // logs the user out; the rest show an error dialog chosen by tags and codes,
                    // whose OK button finishes the activity.
                    if (p.hasProblemId("normal")) {
                        // Normal problems are not shown to the user
                    } else if (p.hasProblemId("authduplicate")) {
                        showMultiLoginErrorMessage(p.getErrorCode() + " : " + getString(R.string.alert_multilogin_octo));
                    } else if (p.hasProblemId("tooold")) {
                        showErrorMessage(p.getErrorCode() + " : Hata oluştu, lütfen yayını tekrar başlatınız.");
                    } else if (p.hasProblemId("admin")) {
                        if (p.hasProblemId("geofilter"))
                            showErrorMessage(p.getErrorCode() + " : Bulunduğunuz Ülke/Bölge'den bu yayını izleme hakkınız bulunmamaktadır.");
                        else if (p.hasProblemId("auth") && p.hasProblemId("authduplicate"))
                            showErrorMessage(p.getErrorCode() + " : Başka bir cihazdan yayın almaya başladınız.");
                        else if (p.hasProblemId("auth") && p.hasProblemId("authexpired"))
                            showErrorMessage(p.getErrorCode() + " : Yayın sona erdi.");
                        else if (p.hasProblemId("auth"))
                            showErrorMessage(p.getErrorCode() + " : Yayında hata oluştu. Lütfen daha sonra tekrar deneyin.");
                        else if (p.getErrorCode() == 21 || p.getErrorCode() == 22 || p.getErrorCode() == 28 || p.getErrorCode() == 33)
                            showErrorMessage(p.getErrorCode() + " : Yayında hata oluştu. Lütfen internet hızınızı kontrol ediniz.");
                        else
                            showErrorMessage(p.getErrorCode() + " : Hata oluştu, lütfen yayını tekrar başlatınız.");
                    } else {
                        showErrorMessage(p.getErrorCode() + " : Hata oluştu, lütfen yayını tekrar başlatınız.");
                    }
                }

            }
        });
        sp.setUMetaDataListener(new UMetaDataListener() {
            @Override
            public void gotUMetaData(String name, String message, ClientInfo clientInfo) {
                // Metadata without a client auth id is ignored.
                if (clientInfo != null && clientInfo.getAuthuniq() != null) {
                    mUSerId = clientInfo.getAuthuniq();
                    mUSerIdForShowError = clientInfo.getAuthuniq();
                    try {
                        // The umeta XML is parsed for parameter values: the first is timeToLive in
                        // seconds and the second the position code. A blank position means RANDOM,
                        // and any parse error falls back to 30 seconds and an empty position.
                        String[] resultXml = MenuHelper.parseXMLByDOM("<?xml version=\"1.0\"?>" + message, "umeta", "parameter", "value");

                        timeToLive = Integer.parseInt(resultXml[0]);
                        position = resultXml[1];

                        if (MenuHelper.IsNullOrWhiteSpace(position))
                            position = "RANDOM";
                    } catch (Exception e) {
                        e.printStackTrace();
                        timeToLive = 30;
                        position = "";
                    }
                    // Starts the floating loop and the one-off id toast with the values just read.
                    StartOverlay();
                }
            }
        });
        sp.setListener(new StreamPlayerListener() {
            private String playerId;

            @Override
            public void gotUrl(final String url, long seekOffset, MediaPlayerListener mpl) {
                // The resolved URL becomes the content URL, and a fresh player is built through
                // runOnUiThread, so it is created on the UI thread whichever thread delivers the
                // callback.
                mContentUrl = url;

                PlayerLiveTvActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createPlayer();
                        initializePlayer();
                    }
                });
            }

            @Override
            public void gotNewOnDemandStreamDuration(long duration) {
            }

            @Override
            public void resolvedNativeSeek(boolean isLive, String playerId) {
                Log.i(TAG, "resolvedNativeSeek");
                this.playerId = playerId;
            }

            @Override
            public void resolvedNoSeek(boolean isLive, String playerId) {
                Log.i(TAG, "resolvedNoSeek");
                this.playerId = playerId;
            }

            // For a live stream with a DVR window, mTotalDuration and the seek bar take the window
            // length, and the listener set here turns a drag into an Octoshape reopen with the new
            // latency; without a window the seek bar is hidden.
            @Override
            public void resolvedOsaSeek(boolean isLive, final long duration, final String playerId) {
                this.playerId = playerId;
                mTotalDuration = (int) duration;

                if (isLive && duration > 0) {
                    Log.i(TAG, "resolvedOsaSeek : DVR  for live available : " + duration);
                    mSeekbar.setMax((int) duration);
                    // Progress sits seekOffset before the end, so the thumb marks the current
                    // latency.
                    if (seekOffset > 0) {
                        mSeekbar.setProgress(mSeekbar.getMax() - seekOffset);
                    } else
                        mSeekbar.setProgress((int) duration);

                    mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            if (mPlayer != null && mPlayer.getPlayer() != null)
                                mPlayer.getPlayer().setPlayWhenReady(false);

                            setTitle();
                            mTvSeekbar.setVisibility(View.GONE);
                            int totalMls = seekBar.getMax(),
                                    dk = totalMls / 1000 / 60;
                            mProgressLiveTv.setVisibility(View.VISIBLE);
                            seekOffset = seekBar.getMax() - seekBar.getProgress();

                            if (seekOffset <= 0) {
                                seekOffset = 0;
                                releaseMediaPlayer();
                                initializeOSA(strPlayerStream);
                            } else {
                                if (dk > 60) {
                                    //-Release the player when the DVR window is longer than an hour
                                    releaseMediaPlayer();
                                }
                                initializeOSA(strPlayerStream, seekOffset);
                            }

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            mTvSeekbar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);

                            Log.i(TAG, "onProgressChanged : " + progress);

                            if (fromUser) {
                                int mls = seekBar.getMax() - progress,
                                        dk;

                                //-Seek timer setettings
                                Calendar cal = Calendar.getInstance();
                                cal.add(Calendar.MILLISECOND, -mls);
                                mSeekedTime = cal;

                                String strDisplay;
                                dk = mls / 1000 / 60;
                                // Near the live edge the main label changes to the live text at
                                // once; otherwise only the preview label changes.
                                if (dk <= 0) {
                                    //-Seek timer reset
                                    strDisplay = "<strong>Canlı Yayın</strong>";
                                    mSeekedTime = null;
                                    mTvTime.setTextColor(Color.RED);
                                    mTvTime.setText(Html.fromHtml(strDisplay));
                                } else if (dk <= 60) {
                                    mTvTime.setTextColor(Color.WHITE);
                                    strDisplay = String.format(Locale.US, "<strong>-%1$02d dk.</strong>", dk);
                                } else {
                                    mTvTime.setTextColor(Color.WHITE);
                                    int saat = dk / 60;
                                    int artandk = dk - (saat * 60);

                                    strDisplay = String.format(Locale.US, "<strong>-%1$02d saat %2$02d dk.</strong><br/><small>%3$tH:%3$tM</small>", saat, artandk, cal.getTime());
                                }

                                mTvSeekbar.setText(Html.fromHtml(strDisplay));
                            }
                        }
                    });
                } else {
                    Log.i(TAG, "resolvedOsaSeek : DVR  for live NOT available : " + duration);
                    mSeekbar.setVisibility(View.GONE);
                }
            }
        });

        return sp;
    }

    protected void playStreamWithLatency(String stream, int maxLiveLatencyFromToooldProblem) {
        // Requests live playback on sp with the given latency, in the same unit as seekOffset.
        sp.requestPlayLiveWithLatency(maxLiveLatencyFromToooldProblem);
    }

    /**
     * * Start Get Data from Service
     **/
    private void getGuide() {
        //Prepare Post Data
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()); // the format of your date
        // Setting UTC makes the literal Z in the pattern true; without it local time would be
        // labelled as UTC.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // give a timezone reference for formatting
        // The guide is requested for mChannel's number at the current moment, so the caller needs
        // a channel set; the answer reaches onCompleted or onServerError.
        Date myDate = new Date();
        String sDate = simpleDateFormat.format(myDate);

        Map<String, String> postParam = new HashMap<>();
        postParam.put("ChannelNumber", String.valueOf(mChannel.getChannelNumber()));
        postParam.put("Date", sDate);

        //Send post request and get data
        NetworkHelper networkHelper = new NetworkHelper();
        networkHelper.requestJsonPost(Global.URL_TV_GUIDE, new JSONObject(postParam), this);
    }

    @Override
    public void onCompleted(String result) {

        //-Prepare service result to read
        try {
            // A malformed response is ignored and the previous guide stays.
            bindGuideList(new JSONObject(result));
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onServerError(ServiceError error) {
        // On a server error the spinner hides, and the guide list and title are cleared.
        if (mProgressLiveTv.getVisibility() == View.VISIBLE)
            mProgressLiveTv.setVisibility(View.GONE);

        resetTvGuide();
    }

    /**
     * Takes the first entry of BChannels as the guide, and returns quietly when the array or entry
     * is missing. With programs, setTitle picks the current one and a new adapter shows the list;
     * without programs the old list is cleared.
     */
    private void bindGuideList(JSONObject guideResponse) {
        //*Initialize Gson for parse data to object
        Gson gson = new Gson();

        try {
            JSONObject jsGuide = guideResponse.getJSONArray("BChannels").getJSONObject(0);

            mGuide = gson.fromJson(jsGuide.toString(), Guide.class);
        } catch (JSONException ignored) {
            return;
        }

        mListProgram = mGuide.getCPrograms();

        if (mListProgram != null && mListProgram.size() > 0) {
            //*Initialize List Component
            setTitle();

            mAdapter = new AdapterForPrograms();
            mLVGuide.setAdapter(mAdapter);
        } else resetTvGuide();
    }

    /**
     * Clears the shared list in place, so the adapter, which reads mListProgram directly, counts
     * zero after notify.
     */
    private void resetTvGuide() {
        if (mListProgram != null && mAdapter != null) {
            mListProgram.clear();
            mAdapter.notifyDataSetChanged();
        }
        mActionbar.setTitle("");
    }

    /**
     * Titles the action bar with the program airing at the seek bar's position, now minus (max −
     * progress) milliseconds. Example: max 3 600 000 and progress 3 000 000 look up the program
     * that aired 10 minutes ago.
     */
    private void setTitle() {
        mActionbar.setTitle("");

        if (mListProgram == null || mListProgram.size() == 0)
            return;

        int mls = mSeekbar.getMax() - mSeekbar.getProgress();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MILLISECOND, -mls);

        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Calendar calStart = Calendar.getInstance();
        Calendar calEnd = Calendar.getInstance();
        Date dt;

        for (Program p : mListProgram) {
            try {
                dt = dateformat.parse(p.getPStartTime());
                calStart.setTime(dt);
                dt = dateformat.parse(p.getPEndTime());
                calEnd.setTime(dt);

                // The moment must lie strictly between start and end; an entry that cannot be
                // parsed is skipped, and no match leaves the title empty.
                if (calStart.before(cal) && calEnd.after(cal)) {
                    if (!MenuHelper.IsNullOrWhiteSpace(p.getPName()))
                        mActionbar.setTitle(p.getPName());
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the channel strip, stops the clock and analytics, then requests the release for the
     * tapped channel; OctoReleaseRetrieved does the rest.
     */
    @Override
    public void TvAdapterCallback(Channel channel, boolean openGuide) {
        animateChannelListLayout();

        handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);

        if (analyticsHandler != null)
            analyticsHandler.removeCallbacks(callAnalytics);

        mChannel = channel;
        OctoHelper octoHelper = new OctoHelper();
        octoHelper.getOctoRelease(this, String.valueOf(mChannel.getID()), mChannel.getCodecType(), "", this);
    }

    /**
     * Toggles the guide panel with a slide, closing the channel strip first so only one panel is
     * open. The static guide button hides when the show animation starts and returns when the hide
     * animation ends.
     */
    private void animateGuideLayout() {
        if (mRvChannels.getVisibility() == View.VISIBLE)
            animateChannelListLayout();

        if (mLVGuide.getVisibility() != View.VISIBLE) {
            mLVGuide.setVisibility(View.VISIBLE);
            mLayoutGuide.setVisibility(View.VISIBLE);
            //show the ListView
            Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                    mBtnGuideStatic.setVisibility(View.INVISIBLE);
                }
            });
            mLayoutGuide.startAnimation(slideAnimation);

        } else {
            //hide the ListView
            Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    // The views go GONE only after the hide animation, so the slide stays visible
                    // while it runs.
                    mLVGuide.setVisibility(View.GONE);
                    mLayoutGuide.setVisibility(View.GONE);
                    mBtnGuideStatic.setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            mLayoutGuide.startAnimation(slideAnimation);
        }
    }

    /**
     * Mirror of animateGuideLayout for the channel strip on the right side, closing the guide
     * first.
     */
    private void animateChannelListLayout() {
        if (mLVGuide.getVisibility() == View.VISIBLE)
            animateGuideLayout();

        if (mRvChannels.getVisibility() != View.VISIBLE) {
            mRvChannels.setVisibility(View.VISIBLE);
            mLayoutChannelList.setVisibility(View.VISIBLE);
            //show the ListView
            Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.right_to_left_for_right_side_item);
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                    mBtnChannelStatic.setVisibility(View.INVISIBLE);
                }
            });
            mLayoutChannelList.startAnimation(slideAnimation);

        } else {
            //hide the ListView
            Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.left_to_right_for_right_side_item);
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    // As with the guide, the strip is removed only after its slide-out finishes.
                    mRvChannels.setVisibility(View.GONE);
                    mLayoutChannelList.setVisibility(View.GONE);
                    mBtnChannelStatic.setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            mLayoutChannelList.startAnimation(slideAnimation);
        }
    }

    /**
     * The dialog cannot be cancelled; OK finishes the activity.
     */
    private void showLicenseTimeoutMessage() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.alert_licenseTimeout) + " (" + mUSerIdForShowError + ")")
                .setTitle(getResources().getString(R.string.str_info))
                .setCancelable(false)
                .setIcon((R.drawable.busy_wheel))
                .setPositiveButton(getResources().getString(R.string.btn_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                .show();
    }

    private void showMultiLoginErrorMessage(final String message) {
        // Goes through runOnUiThread so any listener callback can call it; it shows nothing while
        // finishing. OK logs the user out the same way the session dialogs do.
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (!((Activity) mContext).isFinishing())
                    new AlertDialog.Builder(mContext)
                            .setMessage(message + " (" + mUSerIdForShowError + ")")
                            .setTitle(getResources().getString(R.string.str_info))
                            .setCancelable(false)
                            .setIcon((R.drawable.busy_wheel))
                            .setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (!((Activity) mContext).isFinishing()) {
                                        dialog.dismiss();

                                        SPreferencesHelper.removePreferences(mContext, SPreferencesHelper.SHARED_PREFS_USER_SETTINGS);
                                        Global.clearDataExceptInit(mContext);
                                        SPreferencesHelper.setLoginState(mContext, true);

                                        Intent i = new Intent(mContext, LoginActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                        finish();
                                    }
                                }
                            })
                            .show();
            }
        });
    }

    private void showErrorMessage(final String message) {
        // Goes through runOnUiThread and shows nothing while finishing. The message gets
        // mUSerIdForShowError appended, and OK finishes the activity.
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (!((Activity) mContext).isFinishing())
                    new AlertDialog.Builder(mContext)
                            .setMessage(message + " (" + mUSerIdForShowError + ")")
                            .setTitle(getResources().getString(R.string.str_info))
                            .setCancelable(false)
                            .setIcon((R.drawable.busy_wheel))
                            .setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (!((Activity) mContext).isFinishing()) finish();
                                }
                            })
                            .show();
            }
        });
    }

    /**
     * Names the screen after the channel, or the match's channel, plus the title, and sends a
     * screen view. The first play event is scheduled five minutes later, then callAnalytics
     * repeats itself. Any exception, such as missing match data, skips the rest.
     */
    public void sendGoogleAnalytics() {
        try {
            // A null mChannel means a match broadcast, so the names come from mMatch.
            mChannelName = (mChannel == null) ? mMatch.getChannelName() : mChannel.getTitle();
            String matchTitle = (mChannel == null) ? mMatch.getMatch().getHomeTeamName() + "-" + mMatch.getMatch().getAwayTeamName() : mActionbar.getTitle().toString();

            //Set screen name
            mGaTracker.setScreenName("/Player/LiveTV/" + mChannelName + "/" + matchTitle);

            //Send a screen view
            mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());

            //-Send event
            analyticsHandler.removeCallbacks(callAnalytics);
            analyticsHandler.postDelayed(callAnalytics, 5 * 60 * 1000);
        } catch (Exception ignored) {
        }
    }

    /**
     * View Related Codes
     */
    private void StartOverlay() {
        // Both post to main-thread handlers, so the overlay and the toast start on the UI thread.
        mOverlayFloat.post(floating);
        mOctoShapeIdHandler.post(octoShapeIdRunnable);
    }

    /**
     * Redraws the id text and moves the overlay surface to the spot named by position: C for
     * centre, the four corner codes for corners of the video area, or a random point for RANDOM or
     * empty. Any other code leaves it at 0,0. Its width is 15 dp per character of the id, or the
     * surface width when the id is empty.
     */
    @SuppressLint("NewApi")
    private void floatingOverlay() {
        //Random score overlay...
        int surfaceWidth;
        int surfaceHeight;
        if (mUSerId.length() > 0) {
            surfaceWidth = dpiToPx(15) * mUSerId.length();
            surfaceHeight = mOverlay.getHeight();
        } else {
            surfaceWidth = mOverlay.getWidth();
            surfaceHeight = mOverlay.getHeight();
        }

        //Draw overlay user id
        surfaceDrawing(mOverlay.getHolder());

        //Set-Position for overlay user id
        Random r = new Random();
        int rx;
        int ry;
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics leaves out the system bars, while getRealMetrics on landscape counts them
        // too.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // getRealMetrics also counts the area taken by system decorations, which matches the
        // full-screen video there.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// get real metrics if on landscape
            if (DeviceHelper.getAndroidVersion() > Build.VERSION_CODES.JELLY_BEAN)
                getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        }
        int screen_width = metrics.widthPixels;
        int screen_heigth = metrics.heightPixels;
        int screen_hHeigth = screen_heigth / 2;
        // Height of the video scaled to the screen width, capped at the screen height; the corners
        // are placed on the video rather than on black bars. Example: 1280x720 on a 1920x1080
        // screen gives 1080.
        int kVideoHeight = (int) ((float) videoHeight / (float) videoWidth * screen_width);
        if (kVideoHeight > screen_heigth) {
            kVideoHeight = screen_heigth;
        }
        // A height of 360 is used while videoHeight is not positive; the random band is the screen
        // middle plus or minus half that height.
        int videoheight = 360;
        if (videoHeight > 0) {
            videoheight = videoHeight;
        }
        int maxHeight = screen_hHeigth + videoheight / 2;
        int minHeight = screen_hHeigth - videoheight / 2;
        rx = 0;
        ry = 0;
        // Centre places y midway between the upper and the lower placement.
        if (position.equalsIgnoreCase("C")) { // center

            rx = (screen_width - surfaceWidth) / 2;
            ry = (((screen_heigth - kVideoHeight) / 2) +
                    (((screen_heigth + kVideoHeight) / 2) - surfaceHeight)) / 2;
        }
        if (position.equalsIgnoreCase("LR")) { // lower right
            rx = screen_width - surfaceWidth;
            ry = ((kVideoHeight + screen_heigth) / 2) - surfaceHeight;
        } else if (position.equalsIgnoreCase("LL")) {// lower left
            rx = 0;
            ry = ((kVideoHeight + screen_heigth) / 2) - surfaceHeight;
        } else if (position.equalsIgnoreCase("UR")) {// upper right
            rx = screen_width - surfaceWidth;
            ry = (screen_heigth - kVideoHeight) / 2;
        } else if (position.equalsIgnoreCase("UL")) {// upper left
            rx = 0;
            ry = (screen_heigth - kVideoHeight) / 2;
        } else if (position.equalsIgnoreCase("RANDOM") || position.equalsIgnoreCase("")) {//random
            // The band shrinks by 20 dp at each side. Example at density 1 on a 1080-high screen:
            // 540 plus or minus 180 narrows to ry 380..699.
            maxHeight -= dpiToPx(20);
            minHeight += dpiToPx(20);

            // x stays between 1 and the screen width minus 200 dp, so 1..1719 on a 1920-wide
            // screen at density 1.
            rx = r.nextInt((screen_width - dpiToPx(200) - 1)) + 1;
            ry = r.nextInt(maxHeight - minHeight) + minHeight;
        }
        // Margins on the RelativeLayout parameters move the surface to the chosen spot.
        RelativeLayout.LayoutParams oLayout = (RelativeLayout.LayoutParams) mOverlay.getLayoutParams();

        oLayout.leftMargin = rx;
        oLayout.topMargin = ry;
        oLayout.width = surfaceWidth;
        mOverlay.setLayoutParams(oLayout);
    }

    private void surfaceDrawing(SurfaceHolder holder) {
        // lockCanvas returns null while the surface is not ready; a locked canvas must be posted
        // back with unlockCanvasAndPost.
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            Log.e(TAG, "Cannot draw onto the canvas as it's null");
        } else {
            drawIt(canvas);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * With an id it makes the overlay visible and draws the outlined text 5 dp from the left,
     * baseline 20 dp down. With no id it clears the canvas to transparent, which hides the old
     * text while the surface itself stays visible.
     */
    private void drawIt(Canvas canvas) {
        String strOctoId = mUSerId;
        if (!TextUtils.isEmpty(strOctoId)) {
            mOverlay.setVisibility(View.VISIBLE);
            /**
             * This is black outline (halo)
             */
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeMiter(10);
            paint.setStrokeWidth(dpiToPx(2));
            paint.setTextSize(dpiToPx(20));
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            canvas.drawText(strOctoId, dpiToPx(5), dpiToPx(20), paint);
            /**
             * This is white fill for text
             */
            Paint paint1 = new Paint();
            paint1.setColor(Color.WHITE);
            paint1.setStyle(Paint.Style.FILL);
            paint1.setTextSize(dpiToPx(20));
            paint1.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            canvas.drawText(strOctoId, dpiToPx(5), dpiToPx(20), paint1);
        } else {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    private int dpiToPx(int dpi) {
        Resources r = getResources();
        // Example: 20 dp at density 2 gives 40 px; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, r.getDisplayMetrics());
    }

    /**
     * Ads Related Codes
     */
    private boolean isAdDefined() {
        // Returns whether the release data has a VAST URL, and stores it in the static
        // mDefaultAdTagUrl for requestAds as a side effect; any exception counts as no ad.
        boolean result = false;

        try {
            if (!MenuHelper.IsNullOrWhiteSpace(mReleaseData.getUrlVast())) {
                mDefaultAdTagUrl = mReleaseData.getUrlVast();
                result = true;
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * * Ads handler...
     */
    private void requestAds(String adTagUrl) {
        //-Progress dialog and player control panel hide
        mProgressLiveTv.setVisibility(View.VISIBLE);
        handlerPlayerControlPanel.post(playerControlPanelHide);

        // Any content player is released so the ad plays alone. The display container plays
        // through mVideoAdPlayer inside mContainer, and the answer reaches mAdLoadedListener or
        // mAdErrorListener.
        releaseMediaPlayer();
        mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
        mAdDisplayContainer.setPlayer(mVideoAdPlayer);
        mAdDisplayContainer.setAdContainer(mContainer);
        AdsRequest request = mSdkFactory.createAdsRequest();

        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(mAdDisplayContainer);
        request.setContentProgressProvider(mContentProgressProvider);
        mAdsLoader.requestAds(request);
    }

    /**
     * Nulling mAdPlayer makes later null checks skip it, and hiding the ad surface uncovers the
     * content view.
     */
    private void releaseAdPlayer() {
        if (mAdPlayer != null) {
            mAdPlayer.release();
            mAdPlayer = null;
        }
        mSurfaceMain.setVisibility(View.GONE);
    }

    // Implement VideoAdPlayer to play content. The SDK will play ads within
    // your video player via the callbacks provided below.
    public void prepareADComponents() {
        // Builds the IMA loader with both listeners, a VideoAdPlayer backed by a MediaPlayer on
        // mSurfaceMain, and a progress provider; onCreate calls it before onResume can request
        // ads.
        mSdkFactory = ImaSdkFactory.getInstance();
        // Create an AdsLoader.
        mAdsLoader = mSdkFactory.createAdsLoader(this);

        // Add listeners for when ads are loaded and for errors.
        mAdsLoader.addAdErrorListener(mAdErrorListener);
        mAdsLoader.addAdsLoadedListener(mAdLoadedListener);

        mVideoAdPlayer = new VideoAdPlayer() {

            @Override
            public void loadAd(String url) {
                // Creates a new MediaPlayer for each ad URL and prepares it synchronously;
                // playback starts in onPrepared, which sets isAdPlaying. Exceptions are only
                // logged.
                try {
                    //-MediaPlayer instance created for ad display.
                    mAdPlayer = new MediaPlayer();

                    //-The SurfaceView holder allows MediaPlayer to play its
                    // content to a given area of the screen.
                    mAdPlayer.setDisplay(mHolderMain);
                    mAdPlayer.setScreenOnWhilePlaying(true);
                    mAdPlayer.setDataSource(mContext, Uri.parse(url));

                    mAdPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            isAdPlaying = true;
                            mAdPlayer.start();
                        }
                    });

                    mAdPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {

                            // Completion tells every registered IMA callback that the ad ended.
                            for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                                callback.onEnded();
                            }
                        }
                    });
                    mAdPlayer.prepare();

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void playAd() {
                // The first play starts in onPrepared; this resumes only a paused ad, notifying
                // the callbacks, restarting the player and seeking back to mAdProgress.
                try {
                    if (mProgressLiveTv.getVisibility() == View.VISIBLE)
                        mProgressLiveTv.setVisibility(View.GONE);

                    if (mAdPlayer != null && isAdPaused) {
                        isAdPlaying = true;
                        isAdPaused = false;
                        for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                            callback.onResume();
                        }
                        mAdPlayer.start();
                        mAdPlayer.seekTo(mAdProgress);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void stopAd() {
                // Stops and releases the ad player and hides the ad surface.
                isAdPlaying = false;
                if (mAdPlayer != null) {
                    mAdPlayer.stop();
                }
                releaseAdPlayer();
            }

            @Override
            public void pauseAd() {
                // The position is saved before and after pause; playAd seeks to the later value.
                if (mAdPlayer != null) {
                    isAdPaused = true;
                    mAdProgress = mAdPlayer.getCurrentPosition();
                    mAdPlayer.pause();
                    mAdProgress = mAdPlayer.getCurrentPosition();
                }
            }

            @Override
            public void resumeAd() {
                // Resuming is the same as playAd on a paused ad.
                playAd();
            }

            @Override
            public void addCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
                // mAdCallbacks is the list that the completion and resume paths iterate.
                mAdCallbacks.add(videoAdPlayerCallback);
            }

            @Override
            public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
                mAdCallbacks.remove(videoAdPlayerCallback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                // NOT_READY is returned until a duration is known.
                if (mAdPlayer == null || mAdPlayer.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(mAdPlayer.getCurrentPosition(), mAdPlayer.getDuration());
            }
        };

        // Reports the ad player's position and duration, the same values as getAdProgress.
        mContentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                if (mAdPlayer == null || mAdPlayer.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(mAdPlayer.getCurrentPosition(), mAdPlayer.getDuration());
            }
        };
    }

    /**
     * Ad Event Listener and Error Listener
     */

    final AdErrorEvent.AdErrorListener mAdErrorListener = new AdErrorEvent.AdErrorListener() {
        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            // Serves both the loader and the manager. Any ad failure stops and releases the ad
            // player, then starts the stream as in onResume unless the Octoshape system already
            // exists.
            if (mProgressLiveTv.getVisibility() == View.VISIBLE)
                mProgressLiveTv.setVisibility(View.GONE);

            isAdPlaying = false;
            if (mAdPlayer != null) {
                mAdPlayer.stop();
            }
            releaseAdPlayer();

            if (!isOctSystemInitialized) {
                if (mReleaseData.getCodecType() == Enums.CodecType.ErStreamLive.getCode())
                    initializeErStream();
                else
                    initializeOctoshape();
            }
        }
    };

    /**
     * Adds the same error and event listeners to the manager and calls init; ads start when the
     * LOADED event arrives.
     */
    final AdsLoader.AdsLoadedListener mAdLoadedListener = new AdsLoader.AdsLoadedListener() {
        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            mAdsManager = adsManagerLoadedEvent.getAdsManager();
            mAdsManager.addAdErrorListener(mAdErrorListener);
            mAdsManager.addAdEventListener(mAdEventListener);
            mAdsManager.init();
        }
    };

    /**
     * LOADED starts the ads; CONTENT_PAUSE_REQUESTED releases content; CONTENT_RESUME_REQUESTED
     * starts the stream. COMPLETED and ALL_ADS_COMPLETED destroy the manager, so onResume and
     * onPause stop treating an ad as running.
     */
    final AdEvent.AdEventListener mAdEventListener = new AdEvent.AdEventListener() {

        @Override
        public void onAdEvent(AdEvent adEvent) {
            switch (adEvent.getType()) {
                case LOADED:
                    mAdsManager.start();
                    break;
                case CONTENT_PAUSE_REQUESTED:
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);
                        releaseMediaPlayer();
                    }
                    break;
                case CONTENT_RESUME_REQUESTED:
                    // The pause icon shows that content is about to play.
                    mBtnPlay.setBackgroundResource(R.mipmap.ic_pause_36dp);
                    // Starts the stream only while the Octoshape system is not yet initialised,
                    // the same guard as in the error listener.
                    if (!isOctSystemInitialized) {
                        if (mReleaseData.getCodecType() == Enums.CodecType.ErStreamLive.getCode())
                            initializeErStream();
                        else
                            initializeOctoshape();
                    }
                    break;
                case ALL_ADS_COMPLETED:
                    // destroy AdsManager;
                    if (mAdsManager != null) {
                        mAdsManager.destroy();
                        mAdsManager = null;
                    }
                    break;
                case COMPLETED:
                    // destroy AdsManager;
                    if (mAdsManager != null) {
                        mAdsManager.destroy();
                        mAdsManager = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runnable Codes
     */

    Runnable octoShapeIdRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows the id once as a long toast when one is known.
            if (!TextUtils.isEmpty(mUSerId))
                Toast.makeText(mContext, "" + mUSerId, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Ticks every 3 seconds for timeToLive / 3 ticks, then clears mUSerId and resets the counters,
     * and the final floatingOverlay call draws an empty canvas. Example: timeToLive 30 gives ten
     * reposts, about 30 seconds, and the eleventh run ends the cycle; a timeToLive below 3 ends it
     * on the first run.
     */
    Runnable floating = new Runnable() {
        @Override
        public void run() {
            if (mOCnt < timeToLive / 3) {
                mOCnt++;
                mOverlayFloat.postDelayed(this, 3000);
            } else {
                mUSerId = "";
                mOCnt = 0;
                timeToLive = 30;
                mOverlayFloat.removeCallbacks(this);
            }
            floatingOverlay();
        }
    };

    /**
     * Advances mSeekedTime one second per tick and shows it as HH:mm:ss. It reposts itself every
     * second until removed; while mSeekedTime is null it keeps ticking but leaves the label alone.
     */
    private Runnable runnableUpdateTime = new Runnable() {
        @Override
        public void run() {
            // The handler already runs on the main thread, where runOnUiThread executes at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSeekedTime != null) {
                        mSeekedTime.add(Calendar.SECOND, 1);

                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        String str = sdf.format(mSeekedTime.getTime());
                        mTvTime.setText(str);
                    }
                }
            });
            handlerUpdateTimeText.postDelayed(this, 1000);
        }
    };

    /**
     * Sends a Player/Play event and reschedules itself every 240 seconds; the first run comes five
     * minutes after sendGoogleAnalytics.
     */
    private Runnable callAnalytics = new Runnable() {
        @Override
        public void run() {
            mGaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Player")
                    .setAction("Play")
                    .setLabel("")
                    .build());
            // Removing before posting keeps a single pending event.
            analyticsHandler.removeCallbacks(callAnalytics);
            analyticsHandler.postDelayed(callAnalytics, 240 * 1000);

            Log.i(TAG, "GAV2 Event Sent");
        }
    };

    /**
     * Seek bar listener for ErStreamLive streams. Dropping at the end rebuilds the stream at live;
     * elsewhere the player seeks to the bar's progress as a position. Example: max 7 200 000 and
     * progress 5 000 000 give seekOffset 2 200 000 first, then 5 000 000 for seekTo.
     */
    final SeekBar.OnSeekBarChangeListener mSeekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            setTitle();
            mTvSeekbar.setVisibility(View.GONE);
            int totalMls = seekBar.getMax(),
                    dk = totalMls / 1000 / 60;
            mProgressLiveTv.setVisibility(View.VISIBLE);
            // First measured as the distance behind live, only to decide whether the drop is at
            // the live edge.
            seekOffset = seekBar.getMax() - seekBar.getProgress();

            if (seekOffset <= 0) {
                seekOffset = 0;
                // At the live edge the player is released and rebuilt from the current URL.
                releaseMediaPlayer();
                initializeErStream();
            } else {
                seekOffset = seekBar.getProgress();
                //-Seek position must be at least 1
                if (seekOffset == 0)
                    seekOffset = 1;
                mPlayer.getPlayer().seekTo(seekOffset);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mTvSeekbar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Same preview rules as the Octoshape seek bar listener: live text under a minute, dk
            // up to 60, saat and artandk above.
            handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);

            Log.i(TAG, "onProgressChanged : " + progress);

            if (fromUser) {
                int mls = seekBar.getMax() - progress,
                        dk;

                //-Seek timer setettings
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MILLISECOND, -mls);
                mSeekedTime = cal;

                String strDisplay;
                dk = mls / 1000 / 60;
                if (dk <= 0) {
                    //-Seek timer reset
                    strDisplay = "<strong>Canlı Yayın</strong>";
                    mSeekedTime = null;
                    mTvTime.setTextColor(Color.RED);
                    // Near live the main label changes at once; other cases only change the
                    // preview.
                    mTvTime.setText(Html.fromHtml(strDisplay));
                } else if (dk <= 60) {
                    mTvTime.setTextColor(Color.WHITE);
                    strDisplay = String.format(Locale.US, "<strong>-%1$02d dk.</strong>", dk);

                } else {
                    mTvTime.setTextColor(Color.WHITE);
                    int saat = dk / 60;
                    int artandk = dk - (saat * 60);

                    strDisplay = String.format(Locale.US, "<strong>-%1$02d saat %2$02d dk.</strong><br/><small>%3$tH:%3$tM</small>", saat, artandk, cal.getTime());
                }

                mTvSeekbar.setText(Html.fromHtml(strDisplay));
            }
        }
    };

    /**
     * A tap on a program closes the guide and timeshifts to its start. Programs that have not
     * started, or that ended more than 12 hours ago, are ignored, and starts older than 12 hours
     * are clamped to 12 hours back. Example: a program that started 45 minutes ago gives
     * seekOffset 2 700 000. A time that cannot be parsed ignores the tap.
     */
    final AdapterView.OnItemClickListener onItemClickListenerForItems = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            animateGuideLayout();

            Program item = (Program) adapter.getItemAtPosition(position);

            Calendar calStart = Calendar.getInstance();
            Calendar calEnd = Calendar.getInstance();
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            Date dt;
            try {
                dt = dateformat.parse(item.getPStartTime());
                calStart.setTime(dt);
                dt = dateformat.parse(item.getPEndTime());
                calEnd.setTime(dt);

                Calendar calMin = Calendar.getInstance();
                // The 12-hour limit bounds how far back a program tap can reach.
                calMin.add(Calendar.HOUR, -12);

                if ((calStart.after(Calendar.getInstance()) || calEnd.before(calMin))) {
                    return;
                }

                long mStartTimeInMilliseconds = (calStart.before(calMin)) ? calMin.getTimeInMillis() : calStart.getTimeInMillis();

                long mSeekDurationInMilliseconds = Calendar.getInstance().getTimeInMillis() -
                        mStartTimeInMilliseconds;

                // The offset is milliseconds behind now, which the Octoshape path reads as
                // latency.
                seekOffset = (int) mSeekDurationInMilliseconds;

                if (mOverlayFloat != null)
                    mOverlayFloat.removeCallbacks(floating);

                if (mOctoShapeIdHandler != null)
                    mOctoShapeIdHandler.removeCallbacks(octoShapeIdRunnable);

                if (analyticsHandler != null)
                    analyticsHandler.removeCallbacks(callAnalytics);

                // Loops are stopped first so the restarted stream begins a fresh overlay and
                // analytics cycle.
                initStream();
            } catch (ParseException e) {
            }
        }
    };

    /**
     * ListAdapter Codes
     */

    private class AdapterForPrograms extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the activity's mListProgram directly, so clearing that list and notifying
            // empties the view without a new adapter.
            return (mListProgram == null) ? 0 : mListProgram.size();
        }

        @Override
        public Object getItem(int position) {
            return (mListProgram != null) ? mListProgram.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position is the row id; -1 marks that no list exists.
            return (mListProgram != null) ? position : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;


            // Row views are reused through the ViewHolder tag, so inflation happens only for new
            // rows.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.list_item_guide, null);
                holder = new ViewHolder();
                holder.tvProgram = (TextView) convertView.findViewById(R.id.tvProgram);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Program item = (Program) getItem(position);

            String progTime;
            if (item != null) {
                Calendar cal = Calendar.getInstance();
                progTime = "";
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                Date dt;
                try {
                    dt = dateformat.parse(item.getPStartTime());
                    cal.setTime(dt);
                    SimpleDateFormat dateformat1 = new SimpleDateFormat("HH:mm");
                    progTime = dateformat1.format(cal.getTime());
                } catch (ParseException ignored) {
                }
                // The row shows the start time as HH:mm, blank when it cannot be parsed, then the
                // program name.
                holder.tvProgram.setText(progTime + "     " + item.getPName());
            }
            return convertView;
        }
    }

    /**
     * Caches the row's text view so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        TextView tvProgram;
    }

}
