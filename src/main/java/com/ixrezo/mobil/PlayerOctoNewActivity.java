/*
 * Plays a live or time-shifted channel or match stream through the Octoshape client into an
 * Android MediaPlayer on a SurfaceView. Each resume first runs an IMA pre-roll in a second
 * MediaPlayer on the same surface. When the ad ends or fails, Octoshape connects, the backend
 * issues a ticket, and the resolved URL goes to playStream. The seekOffset field, in milliseconds
 * behind live, is written by the seekbar, the ±30-second buttons, guide picks and the quality
 * toggle, and each of them reopens the stream. Stream metadata starts an overlay that floats the
 * user's ID over the video, and errors end in dialogs that close the activity or log the user out.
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
import android.view.WindowManager;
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
 * The activity is its own listener for guide responses, Octoshape release and ticket callbacks,
 * MediaPlayer size events and channel picks from TvAdapter, so all of these results land on this
 * instance's fields.
 */
public class PlayerOctoNewActivity extends AppCompatActivity implements NetworkRequestListener, OctoCallbackInterface.OctoTicketCallback, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, TvAdapterInterface, OctoCallbackInterface {

    static final String TAG = "PLAYER-OCTO";
    /**
     * True when streamUrl came from the HD URL. The options menu reads it to pick the quality icon
     * and to decide which URL the toggle switches to.
     */
    Boolean isHD = false;
    /**
     * URL-decoded stream link chosen by setStreamUrl, OctoReleaseRetrieved or the quality toggle.
     * strPlayerStream is the copy actually passed to initializeOSA, and initializeOctoshape copies
     * streamUrl into it before a time-shifted open.
     */
    String streamUrl;
    Channel mChannel;
    Product mMatch;
    ReleaseData mOctoRelease;
    /**
     * Auth-unique ID delivered in stream metadata. While it is non-empty, drawIt paints it and
     * floatingOverlay sizes the overlay by its length. The floating runnable clears it when the
     * overlay lifetime runs out.
     */
    String mUSerId = "";
    /**
     * ID appended in parentheses to every dialog message. It is seeded from the stored user data
     * in onCreate and replaced by the metadata ID, and unlike mUSerId nothing clears it.
     */
    String mUSerIdForShowError = "";
    /**
     * Overlay placement code from metadata, matched case-insensitively in floatingOverlay against
     * "C", "LR", "LL", "UR", "UL" or "RANDOM". An empty value is placed the same way as "RANDOM".
     */
    String position = "";
    /**
     * Milliseconds behind the live edge, where 0 means live. OctoTicketRetrieved reads this field
     * to choose between requestPlay and requestPlayLiveWithLatency, so every seek path writes it
     * before reopening the stream.
     */
    int seekOffset = 0;
    /**
     * Source video size from the last onVideoSizeChanged. It stays 0 until the first report, and
     * the layout methods then fall back to 320 by 200.
     */
    int videoWidth = 0, videoHeight = 0;

    SurfaceView mSurfaceMain;
    SurfaceHolder mHolderMain;
    MediaPlayer mMediaPlayer;
    StreamPlayer sp;

    String strPlayerStream = "";
    /**
     * Follow-up URIs consumed by the completion listener in playStream. While the queue is empty,
     * a finished player simply stops.
     */
    LinkedList<Uri> urlQueue = new LinkedList<>();

    /**
     * Each Handler here is built in a field initializer, which runs while the activity is
     * constructed on the main thread, so their runnables touch views on the UI thread.
     */
    private Handler mOverlayFloat = new Handler();
    private Handler mOctoShapeIdHandler = new Handler();
    private final Handler handlerPlayerControlPanel = new Handler();
    private final Handler handlerUpdateTimeText = new Handler();
    private final Handler handlerForwardBackward = new Handler();
    /**
     * Number of 3-second ticks the floating runnable has run in the current overlay period.
     */
    private int mOCnt = 0;
    /**
     * Seconds the overlay ID stays on screen. It is set from metadata and reset to 30 when a
     * period ends or parsing fails.
     */
    private int timeToLive = 30;
    /**
     * Net count of pending ±30-second presses, positive for forward. runnableForwardBackward
     * applies it and resets it to zero once presses stop for a second.
     */
    private int mClickCount = 0;
    private Handler analyticsHandler = new Handler();
    private Tracker mGaTracker;
    private String mChannelName = "";
    MediaPlayer mAdPlayer;
    AdDisplayContainer mAdDisplayContainer;
    ContentProgressProvider mContentProgressProvider;
    AdsLoader mAdsLoader;
    AdsManager mAdsManager;
    ImaSdkFactory mSdkFactory;
    /**
     * Ad position in milliseconds, saved by pauseAd and sought to again by playAd.
     */
    int mAdProgress;
    VideoAdPlayer mVideoAdPlayer;
    /**
     * Records that content start has been kicked off, so the ad error listener and
     * CONTENT_RESUME_REQUESTED do not both call initializeOctoshape. requestAds and onNewIntent
     * clear it before a new ad round.
     */
    private boolean isOctSystemInitialized = false;
    /**
     * isAdPlaying routes onPause and onResume to the ads manager. isAdPaused tells playAd it is
     * resuming rather than starting an ad, and lets the surface callback reattach the ad player.
     */
    boolean isAdPlaying = false;
    boolean isAdPaused = false;

    //UI
    FrameLayout mContainer;
    RelativeLayout mLayoutGuide, mLayoutChannelList;
    LinearLayout mLayoutController;
    ListView mLVGuide;
    RecyclerView mRvChannels;
    SurfaceView mOverlay;
    Button mBtnPlay, mBtnFullScreen;
    /**
     * Tracks which layout the fullscreen button last applied: stretchVideoScreen sets it and
     * adjustVideoScreen clears it.
     */
    Boolean mIsScreenStretched = false;
    
    Menu mActionMenu;
    SeekBar mSeekbar;
    TextView mTvTime;
    TextView mTvPosition;
    ActionBar mActionbar;
    Context mContext;
    ProgressBar mProgressLiveTv;
    ImageButton mBtnGuide, mBtnGuideStatic, mBtnChannel, mBtnChannelStatic;

    TvAdapter mAdapterTv;

    OctoshapeSystem os;
    String mTicket;
    String mMd5HashSum;
    /**
     * ID from the Octoshape system's onConnect. Once it is known, later initializeOSA calls
     * request the ticket at once instead of waiting for a new connect.
     */
    String authID;
    Guide mGuide;
    List<Channel> mChannelList;

    List<Program> mListProgram;
    AdapterForPrograms mAdapter;
    TextView mTvSeekbar;
    Button mBtnForward, mBtnReplay;
    boolean isMatch = false;
    /**
     * Wall-clock time of the frame being shown when time-shifted, or null when live.
     * runnableUpdateTime advances it by one second per tick to drive the clock in mTvTime.
     */
    private Calendar mSeekedTime;

    /**
     * FragmentType code from the intent. The Sport code marks a match, which hides the guide and
     * channel strip and makes getTicket send a ProductID instead of a ChannelID.
     */
    int mStreamType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_octo_new);
        mContext = this;
        mGaTracker = ((DigiPlayApp) mContext.getApplicationContext()).getTracker();
        Bundle extras = getIntent().getExtras();

        // Relaxes the main thread's StrictMode policy so that network or disk work on it, such as
        // the synchronous MediaPlayer.prepare calls in this class, is not flagged as a violation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // The stream type defaults to the TV code when the extra is absent.
        mStreamType = extras.getInt(Global.INTENT_EXTRA_STREAM_TYPE, Enums.FragmentType.Tv.getCode());
        mChannel = (Channel) extras.getSerializable(Global.INTENT_EXTRA_CHANNEL);
        mMatch = (Product) extras.getSerializable(Global.INTENT_EXTRA_PRODUCT);
        mOctoRelease = (ReleaseData) extras.getSerializable(Global.INTENT_EXTRA_RELEASE_DATA);

        // Without release data there is no URL to play, so only the error dialog is shown, and its
        // OK button finishes the activity. None of the views or listeners below are set up.
        if (mOctoRelease == null) {
            showErrorMessage("DP5001 : Hata oluştu, lütfen yayını tekrar başlatınız.");
        } else {
            setStreamUrl();

            if (mStreamType == Enums.FragmentType.Sport.getCode()) {
                isMatch = true;
            }

            // The offset arrives as a long extra and is narrowed to int milliseconds. A nonzero
            // value starts playback time-shifted.
            seekOffset = (int) getIntent().getLongExtra(Global.INTENT_EXTRA_SEEKOFFSET, 0);

            mActionbar = getSupportActionBar();
            mActionbar.setHomeButtonEnabled(true);
            mActionbar.setDisplayShowHomeEnabled(true);
            mActionbar.setDisplayHomeAsUpEnabled(true);

            // The title is the first program's name from the channel's own guide. It is set only
            // when every link in that chain exists and the list is not empty.
            if (mChannel != null && mChannel.getGuide() != null && mChannel.getGuide().getCPrograms() != null && mChannel.getGuide().getCPrograms().size() > 0 && mChannel.getGuide().getCPrograms().get(0) != null)
                mActionbar.setTitle(mChannel.getGuide().getCPrograms().get(0).getPName());

            mContainer = (FrameLayout) findViewById(R.id.flContainer);
            mSurfaceMain = (SurfaceView) findViewById(R.id.surfaceMain);

            mLayoutGuide = (RelativeLayout) findViewById(R.id.rlGuide);
            mLayoutChannelList = (RelativeLayout) findViewById(R.id.rlChannelList);

            mLayoutController = (LinearLayout) findViewById(R.id.llController);
            mProgressLiveTv = (ProgressBar) findViewById(R.id.pbLiveTv);

            mRvChannels = (RecyclerView) findViewById(R.id.rwChannelList);

            mLVGuide = (ListView) findViewById(R.id.lstGuide);
            mLVGuide.setOnItemClickListener(onItemClickListenerForItems);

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
                    // The fullscreen button flips the same player between an aspect-fit layout and
                    // a full-screen stretch.
                    if (!mIsScreenStretched) {
                        stretchVideoScreen(mMediaPlayer);
                    } else {
                        adjustVideoScreen(mMediaPlayer);
                    }
                }
            });

            // Missing user data means there is no session. User settings are wiped, login state is
            // set, and the login screen starts in a fresh task. Otherwise the stored Octoshape
            // unique ID, or an empty string, becomes the ID shown in dialogs.
            if (Global.getUserData(mContext) == null) {
                SPreferencesHelper.removePreferences(mContext, SPreferencesHelper.SHARED_PREFS_USER_SETTINGS);
                Global.clearDataExceptInit(mContext);
                SPreferencesHelper.setLoginState(mContext, true);
                Intent i = new Intent(mContext, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            } else {
                mUSerIdForShowError = (Global.getUserData(mContext).getOctoshapeUniqueID() == null ? "" : Global.getUserData(mContext).getOctoshapeUniqueID());
            }

            // The controller starts GONE, not INVISIBLE, so showHidePlayerControlsForLiveTv treats
            // it as shown until the first hide runnable makes it INVISIBLE.
            mActionbar.hide();
            mLayoutController.setVisibility(LinearLayout.GONE);

            mBtnGuide = (ImageButton) findViewById(R.id.btnGuide);
            mBtnGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateGuideLayout();
                }
            });
            mBtnGuideStatic = (ImageButton) findViewById(R.id.btnGuideStatic);
            mBtnGuideStatic.setOnClickListener(new View.OnClickListener() {
                @Override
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
            mSurfaceMain.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch on the video toggles the controls. Returning false leaves the
                    // event unconsumed.
                    showHidePlayerControlsForLiveTv();
                    return false;
                }
            });

            // The overlay surface sits above the video as a media overlay with the alpha-capable
            // RGBA_8888 format, so areas around the drawn ID can stay transparent. It is redrawn
            // whenever it is created or resized.
            mOverlay = (SurfaceView) findViewById(R.id.overlay);
            mOverlay.setZOrderMediaOverlay(true);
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
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    surfaceDrawing(holder);
                }
            });

            mTvPosition = (TextView) findViewById(R.id.tvPosition);

            mTvTime.setText(R.string.player_live_stream);
            strPlayerStream = streamUrl;

            // TV playback fetches the guide for the current channel and fills a horizontal channel
            // strip from the global list. A match hides both static panel buttons instead.
            mChannelList = Global.getChannelList();

            if (!isMatch) {
                getGuide();

                mAdapterTv = new TvAdapter(this, mChannelList, this, false);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                mRvChannels.setLayoutManager(layoutManager);
                mRvChannels.setAdapter(mAdapterTv);
            } else {
                mBtnChannelStatic.setVisibility(View.GONE);
                mBtnGuideStatic.setVisibility(View.GONE);
            }

            LicenseActivity l = new LicenseActivity(this);
            l.show();

            // Handles problems from the Octoshape system as a whole. Admin problems,
            // link-not-found problems and error code 2501 all show the same generic dialog with
            // the error code; any other problem is only logged.
            ProblemListener problemListener = new ProblemListener() {
                @Override
                public void gotProblem(Problem p) {
                    Log.e("OCTO", "OCTOSHAPE INIT SYTEM : Error Code: " + p.getErrorCode() + "," + p.getMessage() + " " + p.toString());
                    if (p.hasProblemId("admin")) {
                        if (p.hasProblemId("geofilter")) {
                            showErrorMessage(p.getErrorCode() + " : Hata oluştu, lütfen yayını tekrar başlatınız.");
                        } else {
                            showErrorMessage(p.getErrorCode() + " : Hata oluştu, lütfen yayını tekrar başlatınız.");
                        }
                    } else if (p.hasProblemId("link") && p.hasProblemId("notfound")) {
                        showErrorMessage(p.getErrorCode() + " : Hata oluştu, lütfen yayını tekrar başlatınız.");
                    } else if (p.getErrorCode() == 2501) {
                        showErrorMessage(p.getErrorCode() + " : Hata oluştu, lütfen yayını tekrar başlatınız.");
                    }
                }
            };

            // OctoStatic.create requires a port listener; the bound host and port are not used.
            OctoshapePortListener portListener = new OctoshapePortListener() {
                @Override
                public void onPortBound(String host, int port) {

                }
            };

            // The Octoshape system is created once per activity instance. onNewIntent and every
            // reopen reuse this os, and onDestroy terminates it.
            os = OctoStatic.create(this, problemListener, portListener);

            mHolderMain = mSurfaceMain.getHolder();
            // Only surface creation matters here. When the surface comes back while an ad is
            // paused, the ad player is pointed at the holder again, so its frames show once playAd
            // resumes it.
            mHolderMain.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    if (isAdPaused && mAdPlayer != null) {
                        mAdPlayer.setDisplay(mHolderMain);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                }
            });

            // Schedules the first auto-hide of the controls. Because they are already hidden, this
            // run moves the controller from GONE to INVISIBLE, so later touches can show it.
            handlerPlayerControlPanel.postDelayed(playerControlPanelHide, Global.PLAYER_CONTROLPANEL_TIMEOUT);

            // Only the ads loader and the ad player are built here. The ad request, and therefore
            // content playback, starts from onResume.
            prepareADComponents();

            sendGoogleAnalytics();
        }
    }

    /**
     * Ad tag URL assigned by isAdDefined and passed to requestAds from onResume.
     */
    static String mDefaultAdTagUrl;

    /**
     * Shows the spinner, hides the controls and releases the content player before asking for an
     * ad. It clears isOctSystemInitialized, so whichever of the ad error listener or
     * CONTENT_RESUME_REQUESTED fires first starts content. The response arrives asynchronously in
     * mAdLoadedListener or mAdErrorListener.
     */
    private void requestAds(String adTagUrl) {
        mProgressLiveTv.setVisibility(View.VISIBLE);
        handlerPlayerControlPanel.post(playerControlPanelHide);

        this.releaseMediaPlayer();
        isOctSystemInitialized = false;

        // Create the container for the ad to be displayed.
        mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
        // The SDK plays ads through mVideoAdPlayer, which renders into the main surface, while
        // mContainer holds the SDK's own ad UI.
        mAdDisplayContainer.setPlayer(mVideoAdPlayer);
        mAdDisplayContainer.setAdContainer(mContainer);

        // Create the ads request.
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(mAdDisplayContainer);
        request.setContentProgressProvider(mContentProgressProvider);

        // Request the ad. After the ad is loaded, onAdsManagerLoaded() will be called
        mAdsLoader.requestAds(request);
    }

    /**
     * Releases the ad player and drops the reference; with no ad player it does nothing.
     */
    private void releaseAdPlayer() {
        if (mAdPlayer != null) {
            mAdPlayer.release();
            mAdPlayer = null;
        }
    }

    /**
     * Chooses the stream URL from the "livetv_quality_list" preference. Auto picks HD on Wi-Fi and
     * the standard URL on any other or missing network; HD picks HD; any other value picks the
     * standard URL. For example, auto on mobile data uses getUrl and sets isHD false. UTF-8 is
     * supported on every Java platform, so the decode does not fail on encoding. The menu is then
     * invalidated so its HD icon matches isHD.
     */
    public void setStreamUrl() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        String selectedQuality = prefs.getString("livetv_quality_list", Global.QUALITY_AUTO);

        try {
            if (selectedQuality.equals(Global.QUALITY_AUTO)) {
                if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    streamUrl = URLDecoder.decode(mOctoRelease.getUrlHD(), "UTF-8");
                    isHD = true;
                } else {
                    streamUrl = URLDecoder.decode(mOctoRelease.getUrl(), "UTF-8");
                    isHD = false;
                }
            } else if (selectedQuality.equals(Global.QUALITY_HD)) {
                streamUrl = URLDecoder.decode(mOctoRelease.getUrlHD(), "UTF-8");
                isHD = true;
            } else {
                streamUrl = URLDecoder.decode(mOctoRelease.getUrl(), "UTF-8");
                isHD = false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        invalidateOptionsMenu();
    }

    @Override
    public void onNewIntent(Intent intent) {
        //Initializing new AD Components.
        isOctSystemInitialized = false;
        isAdPlaying = false;
        prepareADComponents();
        // setIntent must come before processExtraData, because processExtraData reads the seek
        // offset through getIntent.
        setIntent(intent);
        processExtraData(intent);
    }

    /**
     * Reloads the intent data the way onCreate does, but reuses the existing views and Octoshape
     * system. The time display returns to the live label, and the offset comes from the new
     * intent, defaulting to 0.
     */
    private void processExtraData(Intent intent) {
        Bundle extras = intent.getExtras();

        mContext = this;

        mStreamType = extras.getInt(Global.INTENT_EXTRA_STREAM_TYPE, Enums.FragmentType.Tv.getCode());
        mChannel = (Channel) extras.getSerializable(Global.INTENT_EXTRA_CHANNEL);
        mMatch = (Product) extras.getSerializable(Global.INTENT_EXTRA_PRODUCT);
        mOctoRelease = (ReleaseData) extras.getSerializable(Global.INTENT_EXTRA_RELEASE_DATA);

        setStreamUrl();

        if (mChannel != null && mChannel.getGuide() != null && mChannel.getGuide().getCPrograms() != null && mChannel.getGuide().getCPrograms().size() > 0 && mChannel.getGuide().getCPrograms().get(0) != null)
            mActionbar.setTitle(mChannel.getGuide().getCPrograms().get(0).getPName());

        if (mStreamType == Enums.FragmentType.Sport.getCode()) {
            isMatch = true;
        }

        mSeekedTime = null;
        mTvTime.setTextColor(Color.RED);
        mTvTime.setText(Html.fromHtml("<strong>Canlı Yayın</strong>"));
        seekOffset = (int) getIntent().getLongExtra(Global.INTENT_EXTRA_SEEKOFFSET, 0);
        strPlayerStream = streamUrl;

        sendGoogleAnalytics();
    }

    /**
     * Sends a screen view named "/Player/LiveTV/<channel>/<detail>". The detail is the home-away
     * team names for a match and the action bar title for a channel. Any exception, for example
     * when neither a channel nor a match is set, skips both the screen hit and the rescheduling of
     * the periodic event.
     */
    public void sendGoogleAnalytics() {
        try {
            mChannelName = (mChannel == null ? mMatch.getChannelName() : mChannel.getTitle());
            String s = (mChannel == null ? mMatch.getMatch().getHomeTeamName() + "-" + mMatch.getMatch().getAwayTeamName() : mActionbar.getTitle().toString());
            mGaTracker.setScreenName("/Player/LiveTV/" + mChannelName + "/" + s);
            mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());

            // The periodic play event first fires 300000 ms (5 minutes) after this hit and then
            // reschedules itself every 4 minutes. Removing it first keeps a single chain pending.
            analyticsHandler.removeCallbacks(callAnalytics);
            analyticsHandler.postDelayed(callAnalytics, 300000);
        } catch (Exception e) {

        }
    }

    /**
     * Releases the content player and nulls the field, which the rest of the class treats as the
     * no-content-playing signal. It does nothing when the field is already null.
     */
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Session events from the SessionChecker service arrive as local broadcasts on
     * "DT-BROADCAST-EVENTS". The receiver and the service run only between onStart and onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("DT-BROADCAST-EVENTS"));

        Intent i = new Intent(mContext, SessionChecker.class);
        startService(i);
    }

    /**
     * Stopping tears down the controls timer, the analytics chain and the content player. onResume
     * later starts a new ad round and a new stream.
     */
    @Override
    protected void onStop() {
        super.onStop();

        handlerPlayerControlPanel.removeCallbacks(playerControlPanelHide);

        if (analyticsHandler != null) {
            analyticsHandler.removeCallbacks(callAnalytics);
        }

        this.releaseMediaPlayer();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        Intent i = new Intent(mContext, SessionChecker.class);
        stopService(i);
    }

    /**
     * Terminates Octoshape asynchronously, and its completion callback calls finish. The receiver
     * and service are stopped again here, and every self-rescheduling runnable is removed so none
     * runs against a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        releaseMediaPlayer();

        if (os != null) {
            OctoStatic.terminate(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        Intent i = new Intent(mContext, SessionChecker.class);
        stopService(i);

        if (mOverlayFloat != null) {
            mOverlayFloat.removeCallbacks(floating);
        }
        if (mOctoShapeIdHandler != null) {
            mOctoShapeIdHandler.removeCallbacks(octoShapeIdRunnable);
        }

        if (analyticsHandler != null) {
            analyticsHandler.removeCallbacks(callAnalytics);
        }
        handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);

        super.onDestroy();
    }

    /**
     * Pauses whichever is active: the content player, or the ads manager while an ad plays.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }

        if (mAdsManager != null && isAdPlaying) {
            mAdsManager.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without release data onCreate set nothing up, and the error dialog closes the activity.
        if (mOctoRelease == null) return;
        // isAdDefined assigns the tag URL and returns true, so each resume outside ad playback
        // requests a new ad. Content then starts from the ad listeners. The initializeOctoshape
        // branch runs only if isAdDefined returns false.
        if (mAdsManager != null && isAdPlaying) {
            mAdsManager.resume();
        } else if (!isAdDefined()) {
            initializeOctoshape();
        } else {
            requestAds(mDefaultAdTagUrl);
        }
    }

    /**
     * Sets the static tag URL used by requestAds and reports that an ad is configured. The try
     * block holds only two assignments, so the result is true.
     */
    private boolean isAdDefined() {
        boolean result = false;
        try {
            mDefaultAdTagUrl = "https://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/124319096/external/single_ad_samples&ciu_szs=300x250&impl=s&gdfp_req=1&env=vp&output=vast&unviewed_position_start=1&cust_params=deployment%3Ddevsite%26sample_ct%3Dskippablelinear&correlator=";
            result = true;
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * Sets the initialized flag first, so later ad callbacks skip a second start. With a pending
     * offset, strPlayerStream is refreshed from streamUrl before the time-shifted open.
     */
    private void initializeOctoshape() {
        isOctSystemInitialized = true;

        if (mMediaPlayer != null)
            releaseMediaPlayer();

        mProgressLiveTv.setVisibility(View.VISIBLE);

        if (seekOffset > 0) {
            strPlayerStream = streamUrl;
            initializeOSA(strPlayerStream, seekOffset);
        } else {
            initializeOSA(strPlayerStream);
        }
    }

    private void initializeOSA(String strOctoLink) {
        initializeOSA(strOctoLink, 0);
    }

    /**
     * Opens or reopens the stream: a new StreamPlayer replaces sp, the system listener requests a
     * ticket on connect, and os.open starts the connection. The playback position comes from the
     * seekOffset field read in OctoTicketRetrieved, so callers must set that field before calling.
     */
    private void initializeOSA(String strOctoLink, int seekOffset) {

        mBtnPlay.setBackgroundResource(R.mipmap.ic_pause_36dp);

        setupStream(strOctoLink);

        // The listener is installed before open so the first onConnect is not missed. Its ID is
        // kept in authID for later reopens.
        os.setOctoshapeSystemListener(new OctoshapeSystemListener() {
            @Override
            public void onConnect(String id) {
                authID = id;
                getTicket(authID, null);
            }
        });

        // After the first connect the ID is already known, so the ticket for the new sp is
        // requested directly.
        if (authID != null) {
            getTicket(authID, null);
        }

        // Reports the player name, with the platform API level as its version, before opening.
        os.addPlayerNameAndVersion("androidmediaplayer", "androidmediaplayer", Build.VERSION.SDK_INT + "");
        os.open();

    }

    /**
     * Retry path used by the stream problem listener. It stops the clock ticker and analytics,
     * drops the content player, and reopens the same link at the current seekOffset.
     */
    public void restartStream() {
        handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);

        if (analyticsHandler != null) {
            analyticsHandler.removeCallbacks(callAnalytics);
        }

        this.releaseMediaPlayer();

        if (seekOffset > 0) {
            initializeOSA(strPlayerStream, seekOffset);
        } else {
            initializeOSA(strPlayerStream);
        }
    }

    /**
     * Shows the current overlay ID once as a long toast when an overlay period starts. Nothing is
     * shown while the ID is empty.
     */
    Runnable octoShapeIdRunnable = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(mUSerId))
                Toast.makeText(mContext, "" + mUSerId, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Creates the stream player for the link and attaches the problem, metadata and playback
     * listeners. The same object is stored in sp, which the ticket callback authorizes and starts.
     */
    public StreamPlayer setupStream(String stream) {
        sp = os.createStreamPlayer(stream);

        sp.setProblemListener(new ProblemListener() {
            @Override
            public void gotProblem(Problem p) {
                Log.e(TAG, "gotProblem : " + p.getMessage() + " " + p.toString());

                // Codes 22 and 801 are retried up to 5 times before an error is shown.
                if ((p.getErrorCode() == 22 || p.getErrorCode() == 801) && Global.getTryCount() < 5) {
                    // The counter lives in Global and is reset only when playStream starts a
                    // player. Five failed retries in a row therefore exhaust it until a stream
                    // actually plays.
                    Global.incTryCount();
                    restartStream();
                } else {
                    // Problems tagged "normal" show nothing. Of the rest, "authduplicate" is
                    // checked first and leads to the dialog that signs the user out. "tooold" and
                    // non-admin problems show the generic message. Admin problems are refined by
                    // geofilter and by the auth sub-ids, and codes 21, 22, 28 and 33 get a message
                    // of their own.
                    if (!p.hasProblemId("normal")) {
                        if (p.hasProblemId("authduplicate")) {
                            showMultiLoginErrorMessage(p.getErrorCode() + " : " + getString(R.string.alert_multilogin_octo));
                        } else if (p.hasProblemId("tooold")) {
                            showErrorMessage(p.getErrorCode() + " : Hata oluştu, lütfen yayını tekrar başlatınız.");
                        } else if (p.hasProblemId("admin")) {
                            if (p.hasProblemId("geofilter")) {
                                showErrorMessage(p.getErrorCode() + " : Bulunduğunuz Ülke/Bölge'den bu yayını izleme hakkınız bulunmamaktadır.");
                            } else if (p.hasProblemId("auth") && p.hasProblemId("authduplicate")) {
                                showErrorMessage(p.getErrorCode() + " : Başka bir cihazdan yayın almaya başladınız.");
                            } else if (p.hasProblemId("auth") && p.hasProblemId("authexpired")) {
                                showErrorMessage(p.getErrorCode() + " : Yayın sona erdi.");
                            } else if (p.hasProblemId("auth")) {
                                showErrorMessage(p.getErrorCode() + " : Yayında hata oluştu. Lütfen daha sonra tekrar deneyin.");
                            } else if (p.getErrorCode() == 21 ||
                                    p.getErrorCode() == 22 ||
                                    p.getErrorCode() == 28 ||
                                    p.getErrorCode() == 33) {
                                showErrorMessage(p.getErrorCode() + " : Yayında hata oluştu. Lütfen internet hızınızı kontrol ediniz.");
                            } else {
                                showErrorMessage(p.getErrorCode() + " : Hata oluştu, lütfen yayını tekrar başlatınız.");
                            }
                        } else {
                            showErrorMessage(p.getErrorCode() + " : Hata oluştu, lütfen yayını tekrar başlatınız.");
                        }
                    }
                }
            }
        });

        sp.setUMetaDataListener(new UMetaDataListener() {
            @Override
            public void gotUMetaData(String name, String message, ClientInfo clientInfo) {
                // Metadata without a client auth-unique ID is ignored.
                if (clientInfo != null && clientInfo.getAuthuniq() != null) {
                    mUSerId = clientInfo.getAuthuniq();
                    mUSerIdForShowError = clientInfo.getAuthuniq();
                    String[] resultXml = null;

                    try {
                        // The message is wrapped with an XML prolog and parsed as umeta parameter
                        // values. The first value is the overlay lifetime in seconds and the
                        // second is the placement code, and a blank code becomes "RANDOM". Any
                        // failure, such as fewer than two values or a non-numeric lifetime, falls
                        // back to 30 seconds and an empty code, which floatingOverlay also places
                        // randomly.
                        resultXml = MenuHelper.parseXMLByDOM("<?xml version=\"1.0\"?>" + message, "umeta", "parameter", "value");
                        timeToLive = Integer.parseInt(resultXml[0]);
                        position = resultXml[1];
                        if (MenuHelper.IsNullOrWhiteSpace(position))
                            position = "RANDOM";
                    } catch (Exception e) {
                        e.printStackTrace();
                        timeToLive = 30;
                        position = "";
                    }
                    StartOverlay(); //start overlay operations.
                }
            }
        });

        sp.setListener(new StreamPlayerListener() {
            // playerId comes from whichever resolved* callback arrives before gotUrl. It is passed
            // on so that a queued URI reuses it.
            private String playerId;

            @Override
            public void gotUrl(String uri, long startPos, final MediaPlayerListener mpl) {
                // Octoshape hands over a playable URL, and a new MediaPlayer is built for it;
                // startPos is not passed on.
                playStream(Uri.parse(uri), playerId, mpl);
            }

            @Override
            public void gotNewOnDemandStreamDuration(long value) {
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

            @Override
            public void resolvedOsaSeek(boolean isLive, long maxLiveSeekBack, String playerId) {
                this.playerId = playerId;

                if (isLive && maxLiveSeekBack > 0) {
                    Log.i(TAG, "resolvedOsaSeek : DVR  for live available : " + maxLiveSeekBack);

                    // Set up the seekbar range and position.
                    mSeekbar.setMax((int) maxLiveSeekBack);  // milliseconds
                    if (seekOffset > 0) {
                        mSeekbar.setProgress(mSeekbar.getMax() - seekOffset);
                    } else {
                        mSeekbar.setProgress((int) maxLiveSeekBack);
                    }


                    // The listener is replaced on each reopen, so only the latest one is attached.
                    mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Seek the stream once the user manually "drags" the seekbar.
                            mTvSeekbar.setVisibility(View.GONE);
                            // On release the offset becomes max − progress, and dragging to the
                            // right end means live with offset 0. Here dk measures the whole
                            // window, not the offset. When the window exceeds an hour, the current
                            // player is released before reopening; otherwise it keeps playing
                            // until playStream replaces it.
                            int totalMls = seekBar.getMax();
                            int dk = totalMls / 1000 / 60;
                            mProgressLiveTv.setVisibility(View.VISIBLE);
                            seekOffset = seekBar.getMax() - seekBar.getProgress();
                            if (seekOffset <= 0) {
                                seekOffset = 0;
                                releaseMediaPlayer();
                                initializeOSA(strPlayerStream);
                            } else {
                                if (dk > 60) {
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
                            // Every progress change stops the clock ticker, which restarts in
                            // onPreparedEvents once the reopened stream shows a frame.
                            handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);

                            Log.i(TAG, "onProgressChanged : " + progress);
                            if (fromUser) {
                                // For user drags, the label shows how far behind live the thumb
                                // is. Under a minute gives the live label and clears mSeekedTime;
                                // up to 60 minutes gives "-NN dk."; more adds hours and the clock
                                // time. For example, max 7,200,000 and progress 2,700,000 give
                                // 4,500,000 ms, so dk is 75, shown as "-01 saat 15 dk." plus the
                                // time 75 minutes ago.
                                int maxTime = seekBar.getMax();

                                int mls = maxTime - progress;
                                Calendar cal = Calendar.getInstance();
                                cal.add(Calendar.MILLISECOND, -mls);
                                mSeekedTime = cal;

                                int dk = mls / 1000 / 60;
                                String strDisplay;
                                if (dk <= 0) {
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
                                    int artandk = dk - saat * 60;
                                    strDisplay = String.format(Locale.US, "<strong>-%1$02d saat %2$02d dk.</strong><br/><small>%3$tH:%3$tM</small>", saat, artandk, cal.getTime());
                                }
                                mTvSeekbar.setText(Html.fromHtml(strDisplay));
                            }
                        }
                    });
                } else {
                    // Without a DVR window the seekbar is hidden.
                    Log.i(TAG, "resolvedOsaSeek : DVR  for live NOT available : " + maxLiveSeekBack);
                    mSeekbar.setVisibility(View.GONE);
                }
            }
        });
        return sp;
    }

    /**
     * Asks the current sp to play live at the given latency in milliseconds, whatever link it was
     * created for.
     */
    protected void playStreamWithLatency(String stream, int maxLiveLatencyFromToooldProblem) {
        sp.requestPlayLiveWithLatency(maxLiveLatencyFromToooldProblem);
    }

    /**
     * Builds and starts a MediaPlayer for a URL from Octoshape. It wires the first-frame signal
     * back to the MediaPlayerListener so Octoshape learns playback began, and resets the global
     * retry count once start returns.
     */
    protected void playStream(Uri uri, final String playerId, final MediaPlayerListener mpl) {
        // A new media player is created for every stream.
        if (mMediaPlayer != null) {
            releaseMediaPlayer();
        }

        mMediaPlayer = new MediaPlayer();

        try {
            // The display is set before prepare so video goes to the main surface from the first
            // frame.
            mMediaPlayer.setDisplay(mHolderMain);

            mMediaPlayer.setDataSource(this, uri);

            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);

            // On API 17 and later, MEDIA_INFO_VIDEO_RENDERING_START marks the first rendered
            // frame, which is when the spinner goes away and the play button is wired. Each
            // rendering-start event repeats this.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                            Log.d("MediaPlayer", "START RENDERING");
                            mpl.onMediaPlaybackStarted();
                            onPreparedEvents(mMediaPlayer);
                        }
                        return false;
                    }
                });
            }

            // Before API 17 that info code does not exist. This listener therefore replaces the
            // activity's own empty onPrepared and treats preparation as the start of playback.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        Log.d("MediaPlayer", "PLAYERBACK STARTED");
                        mpl.onMediaPlaybackStarted();

                        onPreparedEvents(mMediaPlayer);
                    }

                });
            }


            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When a player finishes, the next queued URI, if there is one, gets a new
                    // player with the same playerId and listener.
                    if (!urlQueue.isEmpty()) {
                        playStream(urlQueue.removeFirst(), playerId, mpl);
                    }

                }
            });

            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "playStream: MediaPlayer Error: " + what + ":" + extra);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener. The error is only logged, and the spinner stays up.
                    return true;
                }
            });

            // prepare blocks until the source is ready, and start then begins playback. Any
            // failure is logged and leaves the retry count unchanged.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            Global.resetTryCount();
        } catch (Exception e) {
            Log.e(TAG, "playStream: Error preparing MediaPlayer", e);
        }

    }

    /**
     * Runs when playStream reports that playback started. It re-lays out the video, hides the
     * spinner, and restarts the clock ticker when time-shifted. The play button then pauses the
     * player; when paused, it reopens the whole stream at seekOffset instead of calling start, so
     * resuming jumps to that offset from the current live edge, not to the paused frame.
     */
    public void onPreparedEvents(MediaPlayer mediaplayer) {
        // We have a frame, no longer buffering

        Log.d(TAG, "Playing");

        adjustVideoScreen(mMediaPlayer);

        mProgressLiveTv.setVisibility(View.GONE);

        handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);

        if (mSeekedTime != null)
            handlerUpdateTimeText.postDelayed(runnableUpdateTime, 1000);

        mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {

                        handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);

                        if (analyticsHandler != null) {
                            analyticsHandler.removeCallbacks(callAnalytics);
                        }

                        mMediaPlayer.pause();
                        mBtnPlay.setBackgroundResource(R.mipmap.ic_play_arrow_36dp);

                    } else {

                        mBtnPlay.setBackgroundResource(R.mipmap.ic_pause_36dp);

                        if (mMediaPlayer != null)
                            releaseMediaPlayer();

                        mProgressLiveTv.setVisibility(View.VISIBLE);

                        if (seekOffset > 0) {
                            initializeOSA(strPlayerStream, seekOffset);
                        } else {
                            initializeOSA(strPlayerStream);
                        }
                    }
                }
            }
        });
    }

    /**
     * Caches the reported size before the relayout, because adjustVideoScreen and floatingOverlay
     * read these fields rather than the player.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();

        adjustVideoScreen(mp);

    }

    /**
     * Does nothing; playback-start work runs from the info or prepared listeners set in
     * playStream.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * Receives the guide request result from getGuide. Text that is not valid JSON leaves the
     * current guide untouched.
     */
    @Override
    public void onCompleted(String result) {
        try {
            bindGuideList(new JSONObject(result));
        } catch (JSONException e) {

        }
    }

    /**
     * A failed guide request only hides the spinner.
     */
    @Override
    public void onServerError(ServiceError error) {
        if (mProgressLiveTv.getVisibility() == View.VISIBLE) {
            mProgressLiveTv.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter over mListProgram for the guide list. Each row shows a program's start time and
     * name, and a null list counts as empty.
     */
    private class AdapterForPrograms extends BaseAdapter {

        @Override
        public int getCount() {
            return mListProgram == null ? 0 : mListProgram.size();
        }

        @Override
        public Object getItem(int position) {
            return mListProgram != null ? mListProgram.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return mListProgram != null ? position : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.list_item_guide, null);

                holder = new ViewHolder();

                holder.tvProgram = (TextView) convertView.findViewById(R.id.tvProgram);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The start time is parsed as a UTC timestamp with milliseconds and a literal Z, then
            // shown as HH:mm in the device's default time zone. For example, 18:30:00.000Z appears
            // as 21:30 on a device three hours ahead of UTC. A time that fails to parse leaves the
            // time part empty.
            Program item = (Program) getItem(position);
            Calendar cal;
            if (item != null) {
                cal = Calendar.getInstance();
                Date dt;
                String progTime = "";
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                dateformat.setTimeZone(TimeZone.getTimeZone("UTC"));

                try {
                    dt = dateformat.parse(item.getPStartTime());
                    cal.setTime(dt);
                    SimpleDateFormat dateformat1 = new SimpleDateFormat("HH:mm");
                    progTime = dateformat1.format(cal.getTime());
                } catch (ParseException e) {

                }

                holder.tvProgram.setText(progTime + "     " + item.getPName());
            }

            return convertView;
        }
    }

    /**
     * Keeps the row's text view in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView tvProgram;
    }

    /**
     * Posts the channel number and the current instant, as a UTC timestamp, to the guide endpoint;
     * the response comes back through onCompleted or onServerError. It reads mChannel's number, so
     * the current channel must be set.
     */
    private void getGuide() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date myDate = new Date();
        String sDate = sdf.format(myDate);
        Map<String, String> postParam = new HashMap<String, String>();

        postParam.put("ChannelNumber", String.valueOf(mChannel.getChannelNumber()));
        postParam.put("Date", sDate);

        NetworkHelper nw = new NetworkHelper();
        nw.requestJsonPost(Global.URL_TV_GUIDE, new JSONObject(postParam), this);
    }

    /**
     * Takes the first entry of the "BChannels" array as the channel guide. A missing key or an
     * empty array returns early and keeps the previous list. A new adapter is attached only when
     * the program list has items.
     */
    private void bindGuideList(JSONObject guideResponse) {
        Gson gson = new Gson();
        JSONObject jsGuide;
        try {
            jsGuide = guideResponse.getJSONArray("BChannels").getJSONObject(0);
            mGuide = gson.fromJson(jsGuide.toString(), Guide.class);
        } catch (JSONException e) {
            return;
        }

        mListProgram = mGuide.getCPrograms();

        if (mListProgram != null && mListProgram.size() > 0) {
            mAdapter = new AdapterForPrograms();
            mLVGuide.setAdapter(mAdapter);
        }
    }

    /**
     * A channel chosen in the strip closes the strip, stops the clock and analytics, and asks the
     * backend for that channel's release data. Playback switches only when OctoReleaseRetrieved
     * receives that data.
     */
    @Override
    public void TvAdapterCallback(Channel channel, boolean openGuide) {
        animateChannelListLayout();

        handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);
        if (analyticsHandler != null) {
            analyticsHandler.removeCallbacks(callAnalytics);
        }

        mChannel = channel;
        OctoHelper octoHelper = new OctoHelper();
        octoHelper.getOctoRelease(this, String.valueOf(this.mChannel.getID()), this.mChannel.getCodecType(), "", this);
    }

    /**
     * Release data that fails to parse shows a toast and keeps the current stream. Otherwise the
     * overlay and analytics are stopped, the guide is reloaded for the new channel, and this
     * activity is started again with the new extras. The streamUrl decoded here is replaced by
     * setStreamUrl when those extras are read.
     */
    @Override
    public void OctoReleaseRetrieved(JSONObject obj) {
        Gson gson = new Gson();
        ReleaseData releaseData;

        try {

            releaseData = gson.fromJson(obj.toString(), ReleaseData.class);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "HATA: Lütfen daha sonra tekrar deneyiniz.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }

        if (mOverlayFloat != null) {
            mOverlayFloat.removeCallbacks(floating);
        }
        if (mOctoShapeIdHandler != null) {
            mOctoShapeIdHandler.removeCallbacks(octoShapeIdRunnable);
        }

        if (analyticsHandler != null) {
            analyticsHandler.removeCallbacks(callAnalytics);
        }

        getGuide();
        mOctoRelease = releaseData;

        try {
            streamUrl = URLDecoder.decode(releaseData.getUrl(), "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        // No seek offset extra is added, so the new stream starts live. Starting from the
        // application context needs FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(mContext, PlayerOctoNewActivity.class);
        intent.putExtra(Global.INTENT_EXTRA_STREAM_TYPE, mStreamType);
        intent.putExtra(Global.INTENT_EXTRA_CHANNEL, mChannel);
        intent.putExtra(Global.INTENT_EXTRA_PRODUCT, mMatch);
        intent.putExtra(Global.INTENT_EXTRA_RELEASE_DATA, mOctoRelease);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.getApplicationContext().startActivity(intent);
    }

    /**
     * Toggles the guide panel with a slide, first asking an open channel strip to close so one
     * panel shows at a time. Opening makes the views visible before sliding in. Closing hides them
     * only when the slide-out ends, so they stay visible during the animation. The static guide
     * button is hidden while the panel is open.
     */
    private void animateGuideLayout() {
        if (mRvChannels.getVisibility() == RecyclerView.VISIBLE)
            animateChannelListLayout();

        if (mLVGuide.getVisibility() != ListView.VISIBLE) {
            mLVGuide.setVisibility(ListView.VISIBLE);
            mLayoutGuide.setVisibility(RelativeLayout.VISIBLE);
            Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mBtnGuideStatic.setVisibility(ImageButton.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mLayoutGuide.startAnimation(slideAnimation);

        } else {
            Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLVGuide.setVisibility(ListView.GONE);
                    mLayoutGuide.setVisibility(RelativeLayout.GONE);
                    mBtnGuideStatic.setVisibility(ImageButton.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mLayoutGuide.startAnimation(slideAnimation);
        }
    }

    /**
     * Mirror of animateGuideLayout for the channel strip on the opposite side: it first closes an
     * open guide, then slides the strip in or out and hides or restores the static channel button.
     */
    private void animateChannelListLayout() {
        if (mLVGuide.getVisibility() == ListView.VISIBLE)
            animateGuideLayout();

        if (mRvChannels.getVisibility() != RecyclerView.VISIBLE) {
            mRvChannels.setVisibility(RecyclerView.VISIBLE);
            mLayoutChannelList.setVisibility(RelativeLayout.VISIBLE);
            Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.right_to_left_for_right_side_item);
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mBtnChannelStatic.setVisibility(ImageButton.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mLayoutChannelList.startAnimation(slideAnimation);

        } else {
            Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.left_to_right_for_right_side_item);
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mRvChannels.setVisibility(RecyclerView.GONE);
                    mLayoutChannelList.setVisibility(RelativeLayout.GONE);
                    mBtnChannelStatic.setVisibility(ImageButton.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mLayoutChannelList.startAnimation(slideAnimation);
        }
    }

    /**
     * Any session message first stops the content player. "MULTILOGIN" and "CONNECTION-ERROR" show
     * a non-cancelable dialog: its login button wipes user settings and opens login in a cleared
     * task, and its close button finishes. "LICENSE-TIMEOUT" shows a dialog that finishes on OK.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("DT-BROADCAST-MESSAGE");

            Log.d(TAG, "Got message: " + message);

            if (mMediaPlayer != null) {
                handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);
                mMediaPlayer.stop();
            }

            if (message.equals("MULTILOGIN")) {
                new AlertDialog.Builder(mContext)
                        .setMessage(getString(R.string.alert_multilogin) + " (" + mUSerIdForShowError + ")")
                        .setTitle(getResources().getString(R.string.str_info))
                        .setCancelable(false)
                        .setIcon(R.drawable.busy_wheel)
                        .setPositiveButton(getResources().getString(R.string.menu_login), new DialogInterface.OnClickListener() {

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

            if (message.equals("CONNECTION-ERROR")) {
                new AlertDialog.Builder(mContext)
                        .setMessage(getString(R.string.alert_connectionerror_sessionchecker) + " (" + mUSerIdForShowError + ")")
                        .setTitle(getResources().getString(R.string.str_info))
                        .setCancelable(false)
                        .setIcon(R.drawable.busy_wheel)
                        .setPositiveButton(getResources().getString(R.string.menu_login), new DialogInterface.OnClickListener() {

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

            if (message.equals("LICENSE-TIMEOUT")) {
                showLicenseTimeoutMessage();
            }

            if (message.equals("LOCATION-ERROR")) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                }
            }
        }
    };

    /**
     * Posts to the UI thread so that callers on any thread, such as the Octoshape listeners, can
     * use it. It skips the dialog when the activity is already finishing. The dialog cannot be
     * cancelled, so OK, which finishes the activity, is the only way out.
     */
    private void showErrorMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!((Activity) mContext).isFinishing()) {
                    new AlertDialog.Builder(mContext)
                            .setMessage(message + " (" + mUSerIdForShowError + ")")
                            .setTitle(getResources().getString(R.string.str_info))
                            .setCancelable(false)
                            .setIcon(R.drawable.busy_wheel)
                            .setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (!((Activity) mContext).isFinishing()) {
                                        finish();
                                    }
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Same guard as showErrorMessage, but OK signs the user out: user settings are removed, login
     * state is set, and login opens in a cleared task.
     */
    private void showMultiLoginErrorMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!((Activity) mContext).isFinishing()) {
                    new AlertDialog.Builder(mContext)
                            .setMessage(message + " (" + mUSerIdForShowError + ")")
                            .setTitle(getResources().getString(R.string.str_info))
                            .setCancelable(false)
                            .setIcon(R.drawable.busy_wheel)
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
            }
        });
    }

    /**
     * Called from the receiver on the main thread, so it builds the dialog directly; OK only
     * finishes the activity.
     */
    private void showLicenseTimeoutMessage() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.alert_licenseTimeout) + " (" + mUSerIdForShowError + ")")
                .setTitle(getResources().getString(R.string.str_info))
                .setCancelable(false)
                .setIcon(R.drawable.busy_wheel)
                .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Only INVISIBLE counts as hidden. In that state it shows the action bar, the system UI, the
     * controller and, for TV, the static panel buttons, and restarts the auto-hide timer. Any
     * other state, including the GONE set in onCreate, hides everything at once.
     */
    private void showHidePlayerControlsForLiveTv() {
        if (mLayoutController.getVisibility() == LinearLayout.INVISIBLE) {
            mActionbar.show();
            MenuHelper.showSystemUI(mSurfaceMain);
            if (!isMatch) {
                mBtnGuideStatic.setVisibility(ImageButton.VISIBLE);
                mBtnChannelStatic.setVisibility(ImageButton.VISIBLE);
            }
            mLayoutController.setVisibility(LinearLayout.VISIBLE);

            if (!isMatch) {
                mBtnGuideStatic.requestLayout();
                mBtnChannelStatic.requestLayout();
            }
            mLayoutController.requestLayout();
            handlerPlayerControlPanel.removeCallbacks(playerControlPanelHide);
            handlerPlayerControlPanel.postDelayed(playerControlPanelHide, Global.PLAYER_CONTROLPANEL_TIMEOUT);
        } else {
            handlerPlayerControlPanel.post(playerControlPanelHide);
        }
    }

    /**
     * Hides the system UI, action bar and controller. The controller becomes INVISIBLE rather than
     * GONE, which is the state the toggle checks for.
     */
    private Runnable playerControlPanelHide = new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            Log.i(TAG, "Player Control Panel Hide");
            MenuHelper.hideSystemUI(mSurfaceMain, mContext);
            if (!isMatch) {
                mBtnChannelStatic.setVisibility(ImageButton.INVISIBLE);
                mBtnGuideStatic.setVisibility(ImageButton.INVISIBLE);
            }
            mLayoutController.setVisibility(LinearLayout.INVISIBLE);
            mActionbar.hide();
        }
    };

    /**
     * Ticks once a second while time-shifted, adding one second to mSeekedTime and showing it as
     * HH:mm:ss so the clock follows playback. It reschedules itself unconditionally and stops only
     * when a caller removes it.
     */
    private Runnable runnableUpdateTime = new Runnable() {
        @Override
        public void run() {
            // The handler already runs on the main thread, so runOnUiThread executes the body
            // immediately.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mSeekedTime != null) {
                        mSeekedTime.add(Calendar.SECOND, 1);

                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        String str = sdf.format(mSeekedTime.getTime());
                        PlayerOctoNewActivity.this.mTvTime.setText(str);
                    }
                }
            });
            handlerUpdateTimeText.postDelayed(this, 1000);
        }
    };

    /**
     * Starts an overlay period: the floating runnable moves and redraws the ID, and the toast
     * runnable shows it once.
     */
    private void StartOverlay() {
        mOverlayFloat.post(floating);
        mOctoShapeIdHandler.post(octoShapeIdRunnable);
    }

    /**
     * Runs every 3 seconds while mOCnt is below timeToLive / 3, moving the ID each time. After
     * that it clears the ID and the counters, and its final floatingOverlay call clears the
     * drawing. With 30 seconds the ID is drawn 10 times, from 0 to 27 seconds, and cleared at 30.
     * A lifetime under 3 clears it on the first run.
     */
    Runnable floating = new Runnable() {
        @Override
        public void run() {
            if (mOCnt < (timeToLive / 3)) {
                mOCnt++;
                mOverlayFloat.postDelayed(this, 1000 * 3);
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
     * Places the overlay inside the band where the aspect-fit video sits. kVideoHeight is the
     * video height scaled to the screen width, capped at the screen height, and the band is
     * centred vertically. While there is an ID, the overlay is 15 dp wide per character.
     */
    @SuppressLint("NewApi")
    private void floatingOverlay() {

        int surfaceWidth, surfaceHeight;
        if (mUSerId.length() > 0) {
            surfaceWidth = dpiToPx(15) * mUSerId.length();
            surfaceHeight = mOverlay.getHeight();
        } else {
            surfaceWidth = mOverlay.getWidth();
            surfaceHeight = mOverlay.getHeight();
        }
        surfaceDrawing(mOverlay.getHolder());

        Random r = new Random();
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // In landscape on API 17 and above, the real display size, including areas covered by
        // system bars, replaces the window size.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (DeviceHelper.getAndroidVersion() > Build.VERSION_CODES.JELLY_BEAN) {
                getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            }
        }

        int screenWidth = metrics.widthPixels;
        int screenHeigth = metrics.heightPixels;
        int screenHeight2 = screenHeigth / 2;


        int kVideoHeight = (int) (((float) videoHeight / (float) videoWidth) * screenWidth);

        if (kVideoHeight > screenHeigth) {
            kVideoHeight = screenHeigth;
        }

        // For random placement, the band height is the raw video height in pixels, or 360 when
        // unknown, centred on the screen rather than scaled.
        int videoheight = 360;
        if (videoHeight > 0) {
            videoheight = videoHeight;
        }

        int maxHeight = screenHeight2 + (videoheight / 2);
        int minHeight = screenHeight2 - (videoheight / 2);

        int rx = 0, ry = 0;
        // "C" is matched on its own and then passes through the chain unchanged. LR and LL sit on
        // the band's bottom edge, UR and UL on its top edge. Any other code leaves the overlay at
        // 0,0.
        if (position.equalsIgnoreCase("C")) {
            rx = (screenWidth - surfaceWidth) / 2;
            ry = (((screenHeigth - kVideoHeight) / 2) + (((screenHeigth + kVideoHeight) / 2) - surfaceHeight)) / 2;
        }

        if (position.equalsIgnoreCase("LR")) {
            rx = screenWidth - surfaceWidth;
            ry = ((screenHeigth + kVideoHeight) / 2) - surfaceHeight;
        } else if (position.equalsIgnoreCase("LL")) {
            rx = 0;
            ry = ((screenHeigth + kVideoHeight) / 2) - surfaceHeight;
        } else if (position.equalsIgnoreCase("UR")) {
            rx = screenWidth - surfaceWidth;
            ry = (screenHeigth - kVideoHeight) / 2;
        } else if (position.equalsIgnoreCase("UL")) {
            rx = 0;
            ry = (screenHeigth - kVideoHeight) / 2;
        } else if (position.equalsIgnoreCase("RANDOM") || position.equalsIgnoreCase("")) {

            // Random placement shrinks the band by 20 dp at each end and picks x from 1 to
            // screenWidth − 200 dp − 1. For example, a 1920x1080 screen at density 2 with
            // 720-pixel video gives a band of 180..900, shrunk to 220..860, so x is in 1..1519 and
            // y in 220..859.
            maxHeight -= dpiToPx(20);
            minHeight += dpiToPx(20);
            rx = r.nextInt(screenWidth - dpiToPx(200) - 1) + 1;
            ry = r.nextInt(maxHeight - minHeight) + minHeight;
        }

        // The position is applied through the margins of the overlay's RelativeLayout params. Only
        // the width is set; the height comes from the layout.
        RelativeLayout.LayoutParams oLayout = (RelativeLayout.LayoutParams) mOverlay.getLayoutParams();
        oLayout.leftMargin = rx;
        oLayout.topMargin = ry;
        oLayout.width = surfaceWidth;
        mOverlay.setLayoutParams(oLayout);

    }

    /**
     * lockCanvas returns null while the surface is not ready, and then nothing is drawn. Otherwise
     * the canvas is posted after drawIt.
     */
    private void surfaceDrawing(SurfaceHolder holder) {
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            Log.e(TAG, "Cannot draw onto the canvas as it's null");
        } else {
            drawIt(canvas);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Draws the ID twice at the same spot, first a 2 dp black stroke and then a white fill, so the
     * text reads on light and dark video. With no ID, the whole surface is cleared to transparent.
     */
    private void drawIt(Canvas canvas) {

        String strOctoId = mUSerId;
        if (!TextUtils.isEmpty(strOctoId)) {
            mOverlay.setVisibility(View.VISIBLE);
            // Draw text outline
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeMiter(10);
            paint.setStrokeWidth(dpiToPx(2));
            paint.setTextSize(dpiToPx(20));
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            canvas.drawText(strOctoId, dpiToPx(5), dpiToPx(20), paint);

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

    /**
     * Converts density-independent pixels to pixels, truncating the result. For example, 20 dp at
     * density 2.0 gives 40.
     */
    private int dpiToPx(int dpi) {
        Resources r = getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, r.getDisplayMetrics());
        return px;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.octo_menu, menu);

        // The quality item shows the HD-selected icon while the current stream is HD.
        if (isHD) {
            menu.findItem(R.id.action_quality).setIcon(R.mipmap.hd_selected);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean returnValue = true;
        int id = item.getItemId();

        // The quality item switches to the other URL only when that URL is not blank, then reopens
        // the stream at the current seekOffset. With a blank target nothing changes.
        if (id == R.id.action_quality) {
            if (isHD) {
                if (!MenuHelper.IsNullOrWhiteSpace(mOctoRelease.getUrl())) {
                    isHD = false;
                    item.setIcon(R.mipmap.hd);
                    try {
                        streamUrl = URLDecoder.decode(mOctoRelease.getUrl(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    strPlayerStream = streamUrl;
                    mProgressLiveTv.setVisibility(View.VISIBLE);
                    if (seekOffset > 0) {
                        initializeOSA(strPlayerStream, seekOffset);
                    } else {
                        initializeOSA(strPlayerStream);
                    }
                }
            } else {
                if (!MenuHelper.IsNullOrWhiteSpace(mOctoRelease.getUrlHD())) {
                    isHD = true;
                    item.setIcon(R.mipmap.hd_selected);
                    try {
                        streamUrl = URLDecoder.decode(mOctoRelease.getUrlHD(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    strPlayerStream = streamUrl;
                    mProgressLiveTv.setVisibility(View.VISIBLE);
                    if (seekOffset > 0) {
                        initializeOSA(strPlayerStream, seekOffset);
                    } else {
                        initializeOSA(strPlayerStream);
                    }
                }
            }

        } else if (id == android.R.id.home) {
            finish();
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Posts the release ID and the connect ID held in authID, plus the product ID for a match or
     * the channel ID otherwise; the other ID and the filter are sent empty. The answer arrives in
     * OctoTicketRetrieved or OctoError.
     */
    private void getTicket(String authid, StreamPlayer sp) {
        Map<String, String> postParam = new HashMap<String, String>();

        postParam.put("OctoshapeAuthid", authID);
        postParam.put("OctoshapeFilter", "");
        postParam.put("ReleaseID", mOctoRelease.getReleaseID());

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
     * Builds the ticket "unique=<value>,hardexpire=<value>" and takes the hash from the response,
     * authorizes the current sp with both, then starts it. With seekOffset 600000 it plays live 10
     * minutes behind; with 0 it plays at the live edge.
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

        sp.setAuthorization(mTicket, mMd5HashSum);

        if (seekOffset > 0) {
            sp.requestPlayLiveWithLatency(seekOffset);
        } else {
            sp.requestPlay();
        }
    }

    /**
     * Shows the backend's message with its error code, or the generic restart message when the
     * message is blank. The dialog closes the activity.
     */
    @Override
    public void OctoError(ServiceError error) {
        Log.d("OCTOERROR", error.getMessage());
        showErrorMessage(error.getErrorCode() + " : " + (MenuHelper.IsNullOrWhiteSpace(error.getMessage()) ? "Hata oluştu, lütfen yayını tekrar başlatınız." : error.getMessage()));
    }

    /**
     * Fits the video to the screen while keeping its aspect ratio: it fits the width first and, if
     * that is taller than the screen, the height instead. For example, 1280x720 on a 1080x1920
     * portrait screen gives 1080x607. Landscape goes full screen and splits the leftover height
     * into top and bottom margins. Portrait leaves full screen, with margins of a tenth of the
     * video height, 60 pixels here.
     */
    @SuppressLint("NewApi")
    public void adjustVideoScreen(MediaPlayer mp) {
        if (mp != null) {
            if (videoHeight == 0 || videoHeight == 0) {
                videoWidth = 320;
                videoHeight = 200;
            }

            final DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            if (DeviceHelper.getAndroidVersion() > Build.VERSION_CODES.JELLY_BEAN) {
                getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            }

            int screenWidth = metrics.widthPixels;
            int screenHeigth = metrics.heightPixels;

            int nVideoHeight = (int) (((float) videoHeight / (float) videoWidth) * screenWidth);
            int nScreenWidth = screenWidth;

            if (nVideoHeight > screenHeigth) {
                nVideoHeight = screenHeigth;
                nScreenWidth = (int) (((float) videoWidth / (float) videoHeight) * screenHeigth);
            }

            ViewGroup.LayoutParams video_VIEWLAYOUT = mSurfaceMain.getLayoutParams();
            video_VIEWLAYOUT.width = nScreenWidth;
            video_VIEWLAYOUT.height = nVideoHeight;

            mIsScreenStretched = false;

            mBtnFullScreen.setBackgroundResource(R.mipmap.ic_fullscreen_36dp);

            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                MenuHelper.hideSystemUI(mSurfaceMain, mContext);

                if ((screenHeigth - video_VIEWLAYOUT.height) > 0) {
                    ((ViewGroup.MarginLayoutParams) video_VIEWLAYOUT).setMargins(
                            0,
                            (screenHeigth - video_VIEWLAYOUT.height) / 2,
                            0,
                            (screenHeigth - video_VIEWLAYOUT.height) / 2
                    );
                } else {
                    ((ViewGroup.MarginLayoutParams) video_VIEWLAYOUT).setMargins(
                            0,
                            0,
                            0,
                            0
                    );
                }

            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ((ViewGroup.MarginLayoutParams) video_VIEWLAYOUT).setMargins(
                        0,
                        video_VIEWLAYOUT.height / 10,
                        0,
                        video_VIEWLAYOUT.height / 10
                );
                MenuHelper.showSystemUI(mSurfaceMain);
            }

            mSurfaceMain.setLayoutParams(video_VIEWLAYOUT);
            mSurfaceMain.requestLayout();

            // The surface buffer keeps the source size, and the view scales it to the layout size.
            mHolderMain.setFixedSize(videoWidth, videoHeight);
        }
    }

    /**
     * Sizes the surface to the whole screen, ignoring the aspect ratio. The static guide button
     * and the guide panel are moved below the action bar height.
     */
    @SuppressLint("NewApi")
    public void stretchVideoScreen(MediaPlayer mp) {
        if (mp != null) {
            if (videoHeight == 0 || videoHeight == 0) {
                videoWidth = 320;
                videoHeight = 200;
            }

            final DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            if (DeviceHelper.getAndroidVersion() > Build.VERSION_CODES.JELLY_BEAN) {
                getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            }

            int screenWidth = metrics.widthPixels;
            int screenHeigth = metrics.heightPixels;

            ViewGroup.LayoutParams video_VIEWLAYOUT = mSurfaceMain.getLayoutParams();
            video_VIEWLAYOUT.width = screenWidth;
            video_VIEWLAYOUT.height = screenHeigth;

            mIsScreenStretched = true;
            mBtnFullScreen.setBackgroundResource(R.mipmap.ic_fullscreen_exit_36dp);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBtnGuideStatic.getLayoutParams();
            params.topMargin = MenuHelper.getActionBarHeight(mContext) + MenuHelper.CalculatePixel(mContext, 1);
            mBtnGuideStatic.setLayoutParams(params);

            FrameLayout.LayoutParams paramsListView = (FrameLayout.LayoutParams) mLayoutGuide.getLayoutParams();
            paramsListView.topMargin = MenuHelper.getActionBarHeight(mContext) + MenuHelper.CalculatePixel(mContext, 1);
            mLayoutGuide.setLayoutParams(paramsListView);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if ((screenHeigth - video_VIEWLAYOUT.height) > 0) {
                ((ViewGroup.MarginLayoutParams) video_VIEWLAYOUT).setMargins(
                        0,
                        (screenHeigth - video_VIEWLAYOUT.height) / 2,
                        0,
                        (screenHeigth - video_VIEWLAYOUT.height) / 2
                );
            } else {
                ((ViewGroup.MarginLayoutParams) video_VIEWLAYOUT).setMargins(
                        0,
                        0,
                        0,
                        0
                );
            }

            mSurfaceMain.setLayoutParams(video_VIEWLAYOUT);
            mSurfaceMain.requestLayout();

            mHolderMain.setFixedSize(videoWidth, videoHeight);
        }
    }

    /**
     * Each press adds one step, previews the target in mTvSeekbar and restarts a one-second timer.
     * Rapid presses therefore add up, and the stream reopens only once after they stop; for
     * example, three quick presses seek 90 seconds forward.
     */
    public void forward30Seconds() {
        handlerForwardBackward.removeCallbacks(runnableForwardBackward);

        mClickCount++;
        mTvSeekbar.setVisibility(View.VISIBLE);
        mTvSeekbar.setText(Html.fromHtml(calculateSeekedTime()));
        handlerForwardBackward.postDelayed(runnableForwardBackward, 1000);
    }

    /**
     * Mirror of forward30Seconds, subtracting one step per press.
     */
    public void backward30Seconds() {
        handlerForwardBackward.removeCallbacks(runnableForwardBackward);

        mClickCount--;
        mTvSeekbar.setVisibility(View.VISIBLE);
        mTvSeekbar.setText(Html.fromHtml(calculateSeekedTime()));
        handlerForwardBackward.postDelayed(runnableForwardBackward, 1000);
    }

    /**
     * Applies the pending steps once presses stop. Going forward, the new offset is max −
     * (progress + steps × 30000). For example, max 7,200,000, progress 6,000,000 and two steps
     * give 1,140,000. A result under one minute goes live with offset 0.
     */
    Runnable runnableForwardBackward = new Runnable() {
        @Override
        public void run() {
            mTvSeekbar.setVisibility(View.GONE);
            if (mClickCount != 0) {
                mProgressLiveTv.setVisibility(View.VISIBLE);

                handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);

                int mls;
                if (mClickCount > 0) {
                    mls = mSeekbar.getProgress() + (mClickCount * 30 * 1000);

                    mls = mSeekbar.getMax() - mls;

                    int dk = mls / 1000 / 60;

                    if (dk <= 0) {
                        seekOffset = 0;
                    } else {
                        seekOffset = mls;
                    }

                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.MILLISECOND, -mls);
                    mSeekedTime = cal;

                    mClickCount = 0;
                    initializeOSA(strPlayerStream);

                } else {
                    // Going backward, the first value only decides whether to go live. The applied
                    // offset is max − (progress + steps × 30000) with negative steps. For example,
                    // progress at the live end, 7,200,000, with two steps gives 60,000, one minute
                    // behind.
                    if (mSeekbar.getMax() != mSeekbar.getProgress()) {
                        seekOffset = mSeekbar.getMax() - mSeekbar.getProgress() - (mClickCount * 30 * 1000);
                    } else {
                        seekOffset = mSeekbar.getMax() + (mClickCount * 30 * 1000);
                    }

                    if (seekOffset <= 0) {
                        seekOffset = 0;
                        mClickCount = 0;
                        mSeekedTime = null;
                        initializeOSA(strPlayerStream);
                    } else {
                        seekOffset = mSeekbar.getProgress() + (mClickCount * 30 * 1000);

                        mls = mSeekbar.getMax() - seekOffset;

                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.MILLISECOND, -mls);
                        mSeekedTime = cal;

                        mClickCount = 0;
                        seekOffset = mls;

                        initializeOSA(strPlayerStream, seekOffset);
                    }
                }
            }
        }
    };

    /**
     * Previews the offset the pending steps would give: the current distance from live, max −
     * progress, plus 30 seconds per backward step or minus 30 seconds per forward step, clamped to
     * 0..max. Clamping also takes back the last step; for example, 60,000 behind with three
     * forward steps gives −30,000, clamped to 0 with the count dropping to 2. The label uses the
     * seekbar's thresholds and sets or clears mSeekedTime.
     */
    public String calculateSeekedTime() {
        int mls, dk;
        int count;

        if (mClickCount < 0) {
            count = mClickCount * -1;
        } else {
            count = mClickCount;
        }

        int seconds = count * 30;
        if (mClickCount < 0) {
            mls = mSeekbar.getMax() - mSeekbar.getProgress() + (seconds * 1000);
        } else {
            mls = mSeekbar.getMax() - mSeekbar.getProgress() - (seconds * 1000);
        }

        if (mls < 0) {
            mls = 0;
            mClickCount--;
        }else if(mls > mSeekbar.getMax()){
            mls = mSeekbar.getMax();
            mClickCount++;
        }

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MILLISECOND, -mls);
        mSeekedTime = cal;

        dk = mls / 1000 / 60;
        String strDisplay;

        if (dk <= 0) {
            strDisplay = "<strong>Canlı Yayın</strong>";
            mSeekedTime = null;
            mTvTime.setTextColor(Color.RED);
        } else if (dk <= 60) {
            mTvTime.setTextColor(Color.WHITE);
            strDisplay = String.format(Locale.US, "<strong>-%1$02d dk.</strong><br/><small>%2$tH:%2$tM</small>", dk, cal.getTime());
        } else {
            mTvTime.setTextColor(Color.WHITE);
            int saat = dk / 60;
            int artandk = dk - saat * 60;
            strDisplay = String.format(Locale.US, "<strong>-%1$02d saat %2$02d dk.</strong><br/><small>%3$tH:%3$tM</small>", saat, artandk, cal.getTime());
        }

        return strDisplay;
    }

    /**
     * Sends a Player/Play event and reschedules itself every 4 minutes until removed.
     */
    private Runnable callAnalytics = new Runnable() {
        @Override
        public void run() {
            mGaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Player")
                    .setAction("Play")
                    .setLabel("")
                    .build());
            analyticsHandler.removeCallbacks(callAnalytics);
            analyticsHandler.postDelayed(callAnalytics, (1000 * 60 * 4));
            Log.i(TAG, "GAV2 Event Sent");
        }
    };

    /**
     * Builds a new ads loader with the shared listeners, plus the VideoAdPlayer the SDK drives.
     * That player plays each ad in its own MediaPlayer on the main surface and forwards completion
     * and resume to the SDK's callbacks. The content progress provider also reports the ad
     * player's position, or not-ready when there is no ad player.
     */
    public void prepareADComponents() {
        mSdkFactory = ImaSdkFactory.getInstance();
        mAdsLoader = mSdkFactory.createAdsLoader(this);
        mAdsLoader.addAdErrorListener(mAdErrorListener);
        mAdsLoader.addAdsLoadedListener(mAdLoadedListener);
        // Build the video player here.

        mVideoAdPlayer = new VideoAdPlayer() {
            @Override
            public void playAd() {
                // Only resumes a paused ad: it notifies the callbacks, starts the player and seeks
                // back to the saved position. A first play starts from loadAd's prepared listener
                // instead.
                try {
                    if (mProgressLiveTv.getVisibility() == View.VISIBLE) {
                        mProgressLiveTv.setVisibility(View.GONE);
                    }
                    if (mAdPlayer != null && isAdPaused) {
                        isAdPlaying = true;
                        isAdPaused = false;
                        for (VideoAdPlayerCallback callback : mAdCallbacks) {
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
            public void loadAd(String s) {
                // Each load gets a new player on the main surface, which starts as soon as it is
                // prepared. Its completion reports the ad's end to every registered SDK callback.
                // Failures are only printed.
                try {
                    mAdPlayer = new MediaPlayer();
                    mAdPlayer.setDisplay(mHolderMain);
                    mAdPlayer.setScreenOnWhilePlaying(true);
                    mAdPlayer.setDataSource(mContext, Uri.parse(s));
                    mAdPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            isAdPlaying = true;
                            mAdPlayer.start();
                        }
                    });
                    mAdPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            for (VideoAdPlayerCallback callback : mAdCallbacks) {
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
            public void stopAd() {
                // Clears the playing flag, then stops and releases the ad player.
                isAdPlaying = false;
                if (mAdPlayer != null) {
                    mAdPlayer.stop();
                }
                releaseAdPlayer();
            }

            @Override
            public void pauseAd() {
                // Reads the position on both sides of pause and keeps the reading taken after it
                // for playAd to seek to.
                if (mAdPlayer != null) {
                    isAdPaused = true;
                    mAdProgress = mAdPlayer.getCurrentPosition();
                    mAdPlayer.pause();
                    mAdProgress = mAdPlayer.getCurrentPosition();

                }
            }

            @Override
            public void resumeAd() {
                playAd();
            }

            @Override
            public void addCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
                mAdCallbacks.add(videoAdPlayerCallback);
            }

            @Override
            public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
                mAdCallbacks.remove(videoAdPlayerCallback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                // Reports not-ready until the ad player knows its duration.
                VideoProgressUpdate vpu;
                if (mAdPlayer != null && mAdPlayer.getDuration() > 0) {
                    vpu = new VideoProgressUpdate(
                            mAdPlayer.getCurrentPosition(),
                            mAdPlayer.getDuration());
                } else {
                    vpu = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return vpu;
            }
        };
        // Create the ContentProgressProvider.
        mContentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                VideoProgressUpdate vpu;
                if (mAdPlayer != null && mAdPlayer.getDuration() > 0) {
                    vpu = new VideoProgressUpdate(
                            mAdPlayer.getCurrentPosition(),
                            mAdPlayer.getDuration());
                } else {
                    vpu = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return vpu;
            }
        };
    }

    /**
     * Callbacks the SDK registers through addCallback. As a field initializer, this list exists
     * before onCreate calls prepareADComponents, even though it is declared later.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks =
            new ArrayList<>(1);

    /**
     * Any ad load or playback error hides the spinner, stops and releases the ad player, and
     * starts content unless it has already started, so an ad failure falls through to content.
     */
    final AdErrorEvent.AdErrorListener mAdErrorListener = new AdErrorEvent.AdErrorListener() {
        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            if (mProgressLiveTv.getVisibility() == View.VISIBLE) {
                mProgressLiveTv.setVisibility(View.GONE);
            }
            isAdPlaying = false;
            if (mAdPlayer != null) {
                mAdPlayer.stop();
            }
            releaseAdPlayer();
            if (!isOctSystemInitialized) {
                initializeOctoshape();
            }
        }
    };

    final AdsLoader.AdsLoadedListener mAdLoadedListener = new AdsLoader.AdsLoadedListener() {
        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            // The event and error listeners are attached before init. The LOADED event that
            // follows starts the ads.
            mAdsManager = adsManagerLoadedEvent.getAdsManager();

            // Attach event and error event listeners.
            mAdsManager.addAdErrorListener(mAdErrorListener);
            mAdsManager.addAdEventListener(mAdEventListener);
            mAdsManager.init();
        }
    };

    final AdEvent.AdEventListener mAdEventListener = new AdEvent.AdEventListener() {
        @Override
        public void onAdEvent(AdEvent event) {
            // The SDK's event order drives playback. LOADED starts the ads,
            // CONTENT_PAUSE_REQUESTED releases a playing content player, and
            // CONTENT_RESUME_REQUESTED starts content unless it has already started. COMPLETED or
            // ALL_ADS_COMPLETED destroy the manager, and once it is null, onPause and onResume
            // stop routing to it.
            switch (event.getType()) {
                case LOADED:
                    // Ads are ready to be played; start ad playback.
                    mAdsManager.start();
                    break;
                case CONTENT_PAUSE_REQUESTED:
                    // Fired immediately before a video ad is played.
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);
                        releaseMediaPlayer();
                    }
                    break;
                case CONTENT_RESUME_REQUESTED:
                    // Fired when the ad is completed and the content should start playing.
                    mBtnPlay.setBackgroundResource(R.mipmap.ic_pause_36dp);

                    if (!isOctSystemInitialized) {
                        initializeOctoshape();
                    }
                    break;
                case ALL_ADS_COMPLETED:
                    if (mAdsManager != null) {
                        mAdsManager.destroy();
                        mAdsManager = null;
                    }
                    break;
                case COMPLETED:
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
     * Picking a guide entry closes the guide and replays that program from its start, or from 12
     * hours ago if it began earlier. The offset is now minus that start in milliseconds; for
     * example, a program that began 45 minutes ago gives 2,700,000. Entries outside the window, or
     * whose times fail to parse, change nothing else.
     */
    final AdapterView.OnItemClickListener onItemClickListenerForItems = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

            animateGuideLayout();

            Program item = (Program) adapter.getItemAtPosition(position);
            Calendar calStart, calEnd;

            calStart = Calendar.getInstance();
            calEnd = Calendar.getInstance();

            Date dt;
            long mStartTimeInMilliseconds = 0;

            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dateformat.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                dt = dateformat.parse(item.getPStartTime());
                calStart.setTime(dt);
                dt = dateformat.parse(item.getPEndTime());
                calEnd.setTime(dt);

                Calendar calMin = Calendar.getInstance();
                calMin.add(Calendar.HOUR, -12);

                // Only programs within the last 12 hours that have already started can be played back.
                if (!calStart.after(Calendar.getInstance()) && !calEnd.before(calMin)) {

                    if (calStart.before(calMin)) {
                        mStartTimeInMilliseconds = calMin.getTimeInMillis();
                    } else {
                        mStartTimeInMilliseconds = calStart.getTimeInMillis();
                    }

                    // The 12-hour window keeps the offset near 43,200,000 ms at most, well inside
                    // the int range.
                    seekOffset = (int) (Calendar.getInstance().getTimeInMillis() - mStartTimeInMilliseconds);

                    if (mOverlayFloat != null) {
                        mOverlayFloat.removeCallbacks(floating);
                    }
                    if (mOctoShapeIdHandler != null) {
                        mOctoShapeIdHandler.removeCallbacks(octoShapeIdRunnable);
                    }

                    if (analyticsHandler != null) {
                        analyticsHandler.removeCallbacks(callAnalytics);
                    }

                    // Stops the overlay and analytics chains first, so the reopened stream starts
                    // them afresh from its own metadata and screen hit.
                    initializeOSA(strPlayerStream, seekOffset);
                }
            } catch (java.text.ParseException ex) {
            }
        }
    };

}
