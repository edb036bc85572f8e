/*
 * Plays an Octoshape live stream in a full-screen player with a channel strip, a program guide, a
 * seek bar over the DVR window and a floating user-ID overlay. onCreate reads the channel or match
 * and the ReleaseData from the intent, picks the SD or HD URL in setStreamUrl and creates the
 * OctoshapeSystem. onResume then calls initializeOSA, which builds a StreamPlayer, opens the
 * system and requests a ticket through OctoHelper once an auth id is known. OctoTicketRetrieved
 * sets the authorization and asks for playback, and the player listener's gotUrl hands the
 * resolved URL to playStream, which owns the one MediaPlayer. The seekOffset field, in
 * milliseconds behind live, is shared by the seek bar, the 30-second buttons, the guide list and
 * the quality toggle, and each of them restarts through initializeOSA. Library problems and
 * session broadcasts end in dialogs that close the player or send the user to login.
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
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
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
import com.ixrezo.mobil.utils.Enums;
import com.ixrezo.mobil.utils.Global;
import com.google.gson.Gson;
import com.octoshape.android.client.OctoStatic;
import com.octoshape.android.client.OctoshapePortListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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
 * Activity that is also the callback target for guide requests (NetworkRequestListener), ticket
 * and release lookups (OctoCallbackInterface and its OctoTicketCallback), MediaPlayer size events
 * and channel taps in the TvAdapter strip.
 */
public class PlayerOctoActivity extends AppCompatActivity implements NetworkRequestListener, OctoCallbackInterface.OctoTicketCallback, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, TvAdapterInterface, OctoCallbackInterface {
    final static String TAG = "PLAYER-OCTO";
    private static AsyncTask<Void, String, String> getTicketTask;
    Context mContext;
    ActionBar mActionbar;
    Menu mActionMenu;
    /**
     * True while streamUrl holds the HD URL. onCreateOptionsMenu reads it to choose the quality
     * icon, and the quality menu item flips it.
     */
    Boolean isHD = false;
    /**
     * Auth-unique id from stream metadata. It is non-empty only while the floating overlay runs:
     * drawIt paints it, and the floating runnable clears it when its cycle ends.
     */
    String mUSerId = "";
    /**
     * Id appended in brackets to every dialog message. It starts from the stored user data, or ""
     * when that is null, and is overwritten whenever metadata brings an auth-unique id.
     */
    String mUSerIdForShowError = "";
    /**
     * Overlay placement code from metadata. floatingOverlay understands C, LR, LL, UR, UL, RANDOM
     * and the empty string, and leaves both offsets at 0 for any other value.
     */
    String position = "";
    /**
     * Milliseconds behind the live edge, with 0 meaning live. OctoTicketRetrieved reads this field
     * to choose between requestPlayLiveWithLatency and requestPlay.
     */
    int seekOffset = 0;
    /**
     * Native video size, set in onVideoSizeChanged. The layout methods replace it with 320×200
     * while videoHeight is 0.
     */
    int videoWidth = 0;
    int videoHeight = 0;
    /**
     * URL handed to initializeOSA on every restart. It is copied from streamUrl after each URL
     * change.
     */
    String strPlayerStream = "";
    MediaPlayer mAdPlayer;
    MediaPlayer mMediaPlayer;
    SurfaceView mSurfaceMain;
    SurfaceHolder mHolderMain;
    SurfaceView mOverlay;
    /**
     * URLs played in order by the completion listener in playStream: when a clip ends, the head of
     * this queue is removed and played.
     */
    LinkedList<Uri> urlQueue = new LinkedList();
    FrameLayout mContainer;
    LinearLayout mLayoutController;
    ProgressBar mProgressLiveTv;
    RecyclerView mRvChannels;
    RelativeLayout mLayoutChannelList;
    RelativeLayout mLayoutGuide;
    ImageButton mBtnChannel;
    ImageButton mBtnChannelStatic;
    ImageButton mBtnGuide;
    ImageButton mBtnGuideStatic;
    ListView mLVGuide;
    Button mBtnPlay;
    Button mBtnForward;
    Button mBtnReplay;
    TextView mTvTime;
    SeekBar mSeekbar;
    TextView mTvSeekbar;
    Button mBtnFullScreen;
    TvAdapter mAdapterTv;
    AdapterForPrograms mAdapter;
    /**
     * Wall-clock time of the frame being shown when playback is behind live, and null when live.
     * runnableUpdateTime advances it by one second per tick for the time label.
     */
    private Calendar mSeekedTime;
    List<Program> mListProgram;
    List<Channel> mChannelList;
    Guide mGuide;

    /**
     * Ticket string and hash built in OctoTicketRetrieved and passed together to
     * StreamPlayer.setAuthorization.
     */
    String mTicket;
    String mMd5HashSum;
    String streamUrl;
    ReleaseData mOctoRelease;
    Product mMatch;
    Channel mChannel;
    StreamPlayer mStreamPlayer;
    /**
     * True after stretchVideoScreen and false after adjustVideoScreen. The full-screen button uses
     * it to pick which of the two to call.
     */
    Boolean mIsScreenStretched = false;
    /**
     * Code from Enums.FragmentType, with Tv as the default. The Sport code sets isMatch.
     */
    int mStreamType;
    /**
     * When true, getTicket sends the product id instead of the channel id, and the guide and
     * channel-list buttons stay hidden.
     */
    boolean isMatch = false;

    /**
     * Main-thread handler that drives the floating runnable in 3-second steps. It is also the
     * handler whose callbacks are removed before a channel or program change.
     */
    private Handler mOverlayFloat = new Handler();

    private Handler mOctoShapeIdHandler = new Handler();
    private final Handler handlerPlayerControlPanel = new Handler();
    private final Handler handlerUpdateTimeText = new Handler();

    /**
     * mOCnt counts overlay moves and timeToLive is the overlay lifetime in seconds from metadata.
     * The overlay moves timeToLive/3 times, for example 30 gives 10 moves about 3 s apart.
     */
    private int mOCnt = 0;
    private int timeToLive = 30;

    /**
     * Builds the screen in a fixed order. It reads the extras, returns with a dialog when no
     * release data came, chooses the URL, binds the views and listeners, loads the guide and
     * channel strip for non-match streams, and creates the OctoshapeSystem. Playback itself starts
     * in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_octo);
        mContext = this;
        Bundle extras = getIntent().getExtras();
        // Lifts every StrictMode thread check on the main thread, so network or disk work done
        // there is not rejected.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        mStreamType = extras.getInt(Global.INTENT_EXTRA_STREAM_TYPE, Enums.FragmentType.Tv.getCode());
        mChannel = (Channel) extras.getSerializable(Global.INTENT_EXTRA_CHANNEL);
        mMatch = (Product) extras.getSerializable(Global.INTENT_EXTRA_PRODUCT);
        mOctoRelease = (ReleaseData) extras.getSerializable(Global.INTENT_EXTRA_RELEASE_DATA);
        // Without release data there is no URL to play, so this returns before any view is bound.
        // The dialog's OK button finishes the activity.
        if (mOctoRelease == null) {
            showErrorMessage("DP5001 : Hata oluştu, lütfen yayını tekrar başlatınız.");
            return;
        }
        // Must run after mOctoRelease is set, because setStreamUrl reads its URLs. It may also
        // finish the activity when there is no active network.
        setStreamUrl();
        if (mStreamType == Enums.FragmentType.Sport.getCode()) {
            isMatch = true;
        }
        // The extra is a long but is narrowed to int milliseconds here. Values above
        // Integer.MAX_VALUE (about 24.8 days) would wrap.
        seekOffset = (int) getIntent().getLongExtra(Global.INTENT_EXTRA_SEEKOFFSET, 0);
        mActionbar = getSupportActionBar();
        mActionbar.setHomeButtonEnabled(true);
        mActionbar.setDisplayShowHomeEnabled(true);
        mActionbar.setDisplayHomeAsUpEnabled(true);
        // The title is the first program of the channel guide, shown only when the whole chain
        // down to that program is non-null.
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
            public void onClick(View view) {
                forward30Seconds();
            }
        });
        mBtnReplay = (Button) findViewById(R.id.btnReplay);
        mBtnReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backward30Seconds();
            }
        });
        mTvTime = (TextView) findViewById(R.id.tvTime);
        mSeekbar = (SeekBar) findViewById(R.id.seekBarVideo);
        mTvSeekbar = (TextView) findViewById(R.id.tvSeekbar);
        mBtnFullScreen = (Button) findViewById(R.id.btnFullScreen);
        mBtnFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between the stretched and the aspect-fit layout of the video surface.
                if (!mIsScreenStretched) stretchVideoScreen(mMediaPlayer);
                else adjustVideoScreen(mMediaPlayer);
            }
        });
        // Seeds the dialog id from the stored user data so error dialogs carry an id before any
        // metadata arrives.
        mUSerIdForShowError = (Global.getUserData(mContext).getOctoshapeUniqueID() == null) ? "" : Global.getUserData(mContext).getOctoshapeUniqueID();
        // The action bar and controls start hidden. The delayed hide posted at the end of onCreate
        // later sets the controls to INVISIBLE, which is the state showHidePlayerControlsForLiveTv
        // tests for.
        mActionbar.hide();
        mLayoutController.setVisibility(View.GONE);
        mBtnGuide = (ImageButton) findViewById(R.id.btnGuide);
        mBtnGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateGuideLayout();
            }
        });
        mBtnGuideStatic = (ImageButton) findViewById(R.id.btnGuideStatic);
        mBtnGuideStatic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateGuideLayout();
            }
        });
        mBtnChannel = (ImageButton) findViewById(R.id.btnChannelList);
        mBtnChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateChannelListLayout();
            }
        });
        mBtnChannelStatic = (ImageButton) findViewById(R.id.btnChannelListStatic);
        mBtnChannelStatic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateChannelListLayout();
            }
        });
        // A tap on the video toggles the controls. Returning false leaves the event unconsumed.
        mSurfaceMain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showHidePlayerControlsForLiveTv();
                return false;
            }
        });
        // The overlay surface sits above the video surface in media-overlay Z order and uses an
        // RGBA format. Because of that, drawIt's transparent CLEAR lets the video show through.
        mOverlay = (SurfaceView) findViewById(R.id.overlay);
        mOverlay.setZOrderMediaOverlay(true);
        mOverlay.getHolder().setFormat(PixelFormat.RGBA_8888);
        // The overlay is redrawn when its surface is created or resized. surfaceDrawing skips
        // drawing when no canvas can be locked.
        mOverlay.getHolder().addCallback(new SurfaceHolder.Callback() {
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
        mTvTime.setText(R.string.player_live_stream);
        strPlayerStream = streamUrl;
        mChannelList = Global.getChannelList();
        // The guide request and the channel strip need a channel, so they run only for non-match
        // streams. Match streams hide both static buttons.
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
        // triggers showing the license popup
        LicenseActivity licenseActivity = new LicenseActivity(this);
        licenseActivity.show();
        // System-level problem handler. It logs every problem and shows the restart dialog for
        // admin problems, for link problems that are also notfound, and for the error code 2501.
        // Other problems are only logged.
        ProblemListener problemListener = new ProblemListener() {
            @Override
            public void gotProblem(Problem problem) {
                Log.e("OCTO","OCTOSHAPE INIT SYTEM : "+"Error Code: " + problem.getErrorCode() + ","  + problem.getMessage() + " " + problem.toString());
                if (problem.hasProblemId("admin")) {
                    if (problem.hasProblemId("geofilter"))
                    {
                        showErrorMessage(problem.getErrorCode() +" : Hata oluştu, lütfen yayını tekrar başlatınız.");
                    }else{
                        showErrorMessage(problem.getErrorCode() +" : Hata oluştu, lütfen yayını tekrar başlatınız.");
                    }
                } else if (problem.hasProblemId("link") && problem.hasProblemId("notfound")) {
                    showErrorMessage(problem.getErrorCode() +" : Hata oluştu, lütfen yayını tekrar başlatınız.");
                } else if (problem.getErrorCode() == 2501) {
                    showErrorMessage(problem.getErrorCode() +" : Hata oluştu, lütfen yayını tekrar başlatınız.");
                }
            }
        };

        OctoshapePortListener portListener = new OctoshapePortListener() {
            @Override
            public void onPortBound(String host, int port) {
            }
        };

        // The system object must exist before onResume calls initializeOSA, which creates stream
        // players from it and opens it.
        os = OctoStatic.create(this, problemListener, portListener);

        // Holder of the video surface. playStream attaches it to the MediaPlayer and the layout
        // methods size its buffer.
        mHolderMain = mSurfaceMain.getHolder();
        // Starts the first auto-hide countdown for the controls.
        handlerPlayerControlPanel.postDelayed(playerControlPanelHide, Global.PLAYER_CONTROLPANEL_TIMEOUT);
    }

    /**
     * Picks the stream URL from the quality preference and the network type. With AUTO, Wi-Fi
     * gives getUrlHD and any other network gives getUrl. HD gives getUrlHD, and any other value
     * gives getUrl. For example, AUTO on mobile data yields the decoded SD URL with isHD false.
     * URLs arrive URL-encoded and are decoded as UTF-8.
     */
    public void setStreamUrl() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ConnectivityManager mConnectivity = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();

        // With no active network the activity finishes and streamUrl keeps its previous value,
        // which is null on first launch.
        if (info == null) {
            this.finish();
            return;
        }

        String selectedQuality = prefs.getString("livetv_quality_list", Global.QUALITY_AUTO);

        try {

            if (selectedQuality.equals(Global.QUALITY_AUTO)) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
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
        // Rebuilds the options menu so the HD icon matches the new isHD.
        invalidateOptionsMenu();
    }

    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
        processExtraData(intent);
    }

    /**
     * Replaces the channel, match, release and URL from the intent and resets the time label to
     * the live state. The player is rebuilt later from strPlayerStream and seekOffset by onResume
     * or another initializeOSA call.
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

        // A new stream starts at live, so the seeked clock is dropped and the label goes back to
        // red live text.
        mSeekedTime = null;
        mTvTime.setTextColor(Color.RED);
        mTvTime.setText(Html.fromHtml("<strong>Canlı Yayın</strong>"));

        seekOffset = (int) getIntent().getLongExtra(Global.INTENT_EXTRA_SEEKOFFSET, 0);
        strPlayerStream = streamUrl;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.octo_menu, menu);

        // The quality item starts with the HD-selected icon only when the chosen URL is HD.
        if (isHD)
            menu.findItem(R.id.action_quality).setIcon(R.mipmap.hd_selected);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The quality item switches to the other URL only when that URL is not blank, then restarts
     * the stream at the current seekOffset and shows the spinner. Home finishes the activity, and
     * other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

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
                    if (seekOffset > 0)
                        initializeOSA(strPlayerStream, seekOffset);
                    else initializeOSA(strPlayerStream);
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
                    if (seekOffset > 0)
                        initializeOSA(strPlayerStream, seekOffset);
                    else initializeOSA(strPlayerStream);
                }
            }
        } else if (id == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Starts the moving overlay loop and posts a one-time long toast showing the id.
     */
    private void StartOverlay() {
        mOverlayFloat.post(floating);
        mOctoShapeIdHandler.post(octoShapeIdRunnable);
    }

    /**
     * Shows the auth-unique id as a toast when one is set.
     */
    Runnable octoShapeIdRunnable = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(mUSerId)) {
                Toast.makeText(mContext, "" + mUSerId, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Each run moves the overlay and, until mOCnt reaches timeToLive/3, schedules itself again 3 s
     * later. For timeToLive 30 it reposts 10 times. On the 11th run it clears the id and counter,
     * restores the 30-second default and stops, and that run's floatingOverlay redraws the surface
     * transparent.
     */
    Runnable floating = new Runnable() {
        @Override
        public void run() {


                if (mOCnt < (timeToLive/3)) {
                    // increase running time
                    mOCnt++;
                    mOverlayFloat.postDelayed(this, (1000 * 3));
                } else {
                    mUSerId = "";
                    mOCnt = 0;
                    timeToLive = 30;
                    mOverlayFloat.removeCallbacks(this);
                }
                floatingOverlay();

        }
    };

    @SuppressLint("NewApi")
    private void floatingOverlay() {

        int surfaceWidth, surfaceHeight = 0;

        if (mUSerId.length() > 0) {
            surfaceWidth = dpiToPx(15) * mUSerId.length();
            surfaceHeight = mOverlay.getHeight();
        } else {
            surfaceWidth = mOverlay.getWidth();
            surfaceHeight = mOverlay.getHeight();
        }

        surfaceDrawing(mOverlay.getHolder());

        Random r = new Random();
        int rx = 0, ry = 0;
        int kVideoHeight = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // In landscape on APIs after Jelly Bean, the real metrics include the system-bar area
        // hidden in full screen, so positions match the full panel.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (DeviceHelper.getAndroidVersion() > Build.VERSION_CODES.JELLY_BEAN) {
                getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            }
        }
        int screenWidth = metrics.widthPixels;
        int screenHeigth = metrics.heightPixels;
        int screenHeight2 = screenHeigth / 2;

        // This is float division, so a zero videoWidth raises no exception. A ratio of Infinity
        // becomes Integer.MAX_VALUE and is then capped to the screen height, while 0/0 gives NaN,
        // which becomes 0.
        kVideoHeight = (int) (((float) videoHeight / (float) videoWidth) * screenWidth);

        if (kVideoHeight > screenHeigth) {
            kVideoHeight = screenHeigth;
        }

        // The random band is centred on the screen and spans the native video height, or 360 px
        // before a size is known, rather than the scaled height.
        int videoheight = (videoHeight > 0) ? videoHeight : 360;
        int maxHeight = screenHeight2 + videoheight / 2;
        int minHeight = screenHeight2 - videoheight / 2;

        // C is tested in its own if. It matches none of the chain below, so its centred values
        // stand.
        if (position.equalsIgnoreCase("C")) {
            rx = (screenWidth - surfaceWidth) / 2;
            ry = ((((screenHeigth - kVideoHeight) / 2) + (((screenHeigth + kVideoHeight) / 2) - surfaceHeight)) / 2);
        }
        if (position.equalsIgnoreCase("LR")) {
            rx = (screenWidth - surfaceWidth);
            ry = (((screenHeigth + kVideoHeight) / 2) - surfaceHeight);
        } else if (position.equalsIgnoreCase("LL")) {
            rx = 0;
            ry = (((screenHeigth + kVideoHeight) / 2) - surfaceHeight);
        } else if (position.equalsIgnoreCase("UR")) {
            rx = (screenWidth - surfaceWidth);
            ry = ((screenHeigth - kVideoHeight) / 2);
        } else if (position.equalsIgnoreCase("UL")) {
            rx = 0;
            ry = ((screenHeigth - kVideoHeight) / 2);
        } else if (position.equalsIgnoreCase("RANDOM") || position.equalsIgnoreCase("")) {

            maxHeight -= dpiToPx(20);
            minHeight += dpiToPx(20);

            rx = r.nextInt(screenWidth - dpiToPx(200) - 1) + 1;
            ry = r.nextInt(maxHeight - minHeight) + minHeight;

        }

        // Only the margins and width change. The overlay keeps the height from its layout.
        RelativeLayout.LayoutParams oLayout = (RelativeLayout.LayoutParams) mOverlay.getLayoutParams();
        oLayout.leftMargin = rx;
        oLayout.topMargin = ry;
        oLayout.width = surfaceWidth;
        mOverlay.setLayoutParams(oLayout);
    }

    /**
     * lockCanvas returns null while the surface is not ready. A locked canvas must be posted back
     * with unlockCanvasAndPost, or the surface stays locked.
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
     * Draws the id as outlined text: a black 2 dp stroke first, then white fill at the same origin
     * on top. With no id the canvas is cleared to full transparency.
     */
    private void drawIt(Canvas canvas) {
        String strOctoId = mUSerId;

        if (!TextUtils.isEmpty(strOctoId)) {
            mOverlay.setVisibility(View.VISIBLE);
            Paint paint1 = new Paint();
            paint1.setColor(Color.BLACK);
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setStrokeJoin(Paint.Join.ROUND);
            paint1.setStrokeMiter(10f);
            paint1.setStrokeWidth(dpiToPx(2));
            paint1.setTextSize(dpiToPx(20));
            paint1.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            canvas.drawText(strOctoId, dpiToPx(5), dpiToPx(20), paint1);
            Paint paint2 = new Paint();
            paint2.setColor(Color.WHITE);
            paint2.setStyle(Paint.Style.FILL);
            paint2.setTextSize(dpiToPx(20));
            paint2.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            canvas.drawText(strOctoId, dpiToPx(5), dpiToPx(20), paint2);
        } else {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    /**
     * Converts density-independent units to whole pixels. For example, 15 at density 2.0 gives 30.
     */
    private int dpiToPx(int dpi) {
        Resources r = getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpi, r.getDisplayMetrics());
        return px;
    }

    /**
     * Moves 30 s toward live. The seek bar runs in milliseconds, and max marks the live edge. For
     * example, with max 3,600,000 and progress 3,000,000, progress becomes 3,030,000 and mls is
     * 570,000, which is 9 whole minutes, so seekOffset is 570,000 and the clock starts 9.5 minutes
     * back. Under one whole minute it snaps to live.
     */
    public void forward30Seconds() {
        int progress, mls, dk;
        Calendar cal;
        mProgressLiveTv.setVisibility(View.VISIBLE);
        handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);
        progress = mSeekbar.getProgress() + 30000;
        mls = mSeekbar.getMax() - progress;
        dk = (mls / 1000 / 60);
        if (dk <= 0) seekOffset = 0;
        else seekOffset = mls;

        cal = Calendar.getInstance();
        cal.add(Calendar.MILLISECOND, -mls);
        mSeekedTime = cal;

        // The one-argument call passes offset 0, but the latency actually requested comes from the
        // seekOffset field read in OctoTicketRetrieved.
        initializeOSA(strPlayerStream);
    }

    /**
     * Moves 30 s away from live. The new offset is max minus (progress − 30,000). For example, at
     * the live edge with max 3,600,000 and progress 3,600,000, the offset becomes 30,000 and the
     * clock is set 30 s back.
     */
    public void backward30Seconds() {
        int mls;
        Calendar cal;
        mProgressLiveTv.setVisibility(View.VISIBLE);
        handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);
        seekOffset = mSeekbar.getMax() - mSeekbar.getProgress() + 30000;
        if (seekOffset <= 0) {
            seekOffset = 0;
            mSeekedTime = null;
            initializeOSA(strPlayerStream);
        } else {
            seekOffset = mSeekbar.getProgress() - 30000;
            mls = mSeekbar.getMax() - seekOffset;
            cal = Calendar.getInstance();
            cal.add(Calendar.MILLISECOND, -mls);
            mSeekedTime = cal;
            seekOffset = mls;
            initializeOSA(strPlayerStream, seekOffset);
        }
    }

    /**
     * Nulling the field after release lets later calls and the null checks elsewhere skip the
     * released player.
     */
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            Log.i(TAG, "Media Player Released");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without release data onCreate bound no views, and the error dialog closes the activity.
        if (mOctoRelease == null) return;
        // A player kept from before the pause is dropped, because playback restarts through a new
        // ticket.
        if (mMediaPlayer != null) {
            releaseMediaPlayer();
        }
        mProgressLiveTv.setVisibility(View.VISIBLE);
        // Resumes behind live when an offset is set, reassigning the URL from streamUrl, and
        // otherwise at live.
        if (seekOffset > 0) {
            strPlayerStream = streamUrl;
            initializeOSA(strPlayerStream, seekOffset);
        } else
            initializeOSA(strPlayerStream);
    }

    /**
     * os is created once in onCreate. sp is replaced by every setupStream call. authID holds the
     * id from the last onConnect and is reused for later tickets.
     */
    OctoshapeSystem os;
    StreamPlayer sp;
    String authID;

    private void initializeOSA(String strOctoLink) {
        initializeOSA(strOctoLink, 0);
    }

    /**
     * Builds a new StreamPlayer and requests a ticket. The first time, the request comes from
     * onConnect after os.open. Later, authID is already set, so the ticket is requested directly.
     * The listener is re-set on each call, so the newest one handles a connect.
     */
    private void initializeOSA(String strOctoLink, int seekOffset) {
        mBtnPlay.setBackgroundResource(R.mipmap.ic_pause_36dp);
        setupStream(strOctoLink);
        os.setOctoshapeSystemListener(new OctoshapeSystemListener() {
            public void onConnect(String id) {
                authID = id;
                getTicket(authID, null);
            }
        });

        if (authID != null) {
            getTicket(authID, null);
        }
        os.addPlayerNameAndVersion("androidmediaplayer", "androidmediaplayer", Build.VERSION.SDK_INT + "");
        os.open();

        Log.i(TAG, "OCTOSHAPE INITIALIZED");
    }

    /**
     * AsyncTask wrapper that calls getTicket from doInBackground with the stored player and
     * returns null.
     */
    private class getTicketTask extends AsyncTask<Void, String, String> {

        StreamPlayer _sp;
        int _seekOffset = 0;

        public getTicketTask(StreamPlayer sp, int seekoffset)
        {
            _sp = sp;
            _seekOffset = seekoffset;
        }

        @Override
        protected String doInBackground(Void... sp) {
            getTicket(authID,_sp);
            return null;
        }
    }

    /**
     * Creates the stream player for a URL and attaches three listeners: problems turn into
     * dialogs, metadata starts the overlay, and seek resolution and URL delivery drive the seek
     * bar and playStream. The player is stored in sp, which OctoTicketRetrieved then authorizes.
     */
    public StreamPlayer setupStream(String stream) {
        sp = os.createStreamPlayer(stream);
        sp.setProblemListener(new ProblemListener() {
            @Override
            public void gotProblem(Problem problem) {
                Log.e(TAG,"gotProblem : "+problem.getMessage()+ " " +problem.toString());
                // Problems tagged normal are ignored. Problems tagged authduplicate are caught
                // before the admin checks and send the user back to login through the multi-login
                // dialog.
                if (problem.hasProblemId("normal")) {

                } else if (problem.hasProblemId("authduplicate")) {
                    showMultiLoginErrorMessage(problem.getErrorCode() +" : "+getString(R.string.alert_multilogin_octo));
                } else if (problem.hasProblemId("tooold")) {
                    showErrorMessage(problem.getErrorCode() +" : Hata oluştu, lütfen yayını tekrar başlatınız.");
                } else if (problem.hasProblemId("admin")) {
                    if (problem.hasProblemId("geofilter")) {
                        showErrorMessage(problem.getErrorCode() +" : Bulunduğunuz Ülke/Bölge'den bu yayını izleme hakkınız bulunmamaktadır.");
                    } else {
                        if (problem.hasProblemId("auth") && problem.hasProblemId("authduplicate")) {
                            showErrorMessage(problem.getErrorCode() +" : Başka bir cihazdan yayın almaya başladınız.");
                        } else if (problem.hasProblemId("auth") && problem.hasProblemId("authexpired")) {
                            showErrorMessage(problem.getErrorCode() +" : Yayın sona erdi.");
                        } else if (problem.hasProblemId("auth") ) {
                            showErrorMessage(problem.getErrorCode() +" : Yayında hata oluştu. Lütfen daha sonra tekrar deneyin.");
                        } else if (
                                problem.getErrorCode() == 21 ||
                                        problem.getErrorCode() == 22 ||
                                        problem.getErrorCode() == 28 ||
                                        problem.getErrorCode() == 33
                                )
                        {
                            showErrorMessage(problem.getErrorCode() +" : Yayında hata oluştu. Lütfen internet hızınızı kontrol ediniz.");
                        }
                        else{
                            showErrorMessage(problem.getErrorCode() +" : Hata oluştu, lütfen yayını tekrar başlatınız.");
                        }
                    }
                } else {
                    showErrorMessage(problem.getErrorCode() +" : Hata oluştu, lütfen yayını tekrar başlatınız.");
                }
            }
        });

        // Metadata carries the overlay settings in a umeta XML body, which is parsed after
        // prepending an XML prolog. The first value is the lifetime in seconds and the second is
        // the position, with a blank position meaning RANDOM. A parse error or a short result
        // falls back to 30 s and "", and the overlay still starts.
        sp.setUMetaDataListener(new UMetaDataListener() {
            @Override
            public void gotUMetaData(String name, String message, ClientInfo clientInfo) {
                if (clientInfo != null && clientInfo.getAuthuniq() != null) {
                    mUSerId = clientInfo.getAuthuniq();
                    mUSerIdForShowError = clientInfo.getAuthuniq();
                    try {
                        String[] resultXml = MenuHelper.parseXMLByDOM("<?xml version=\"1.0\"?>" + message, "umeta", "parameter", "value");
                        timeToLive = Integer.parseInt(resultXml[0]);
                        position = resultXml[1];
                        if (MenuHelper.IsNullOrWhiteSpace(position)) position = "RANDOM";

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        timeToLive = 30;
                        position = "";
                    }
                    StartOverlay();
                }

            }
        });
        // The resolve callbacks store the player id, and gotUrl passes it with the
        // MediaPlayerListener to playStream.
        sp.setListener(new StreamPlayerListener() {
            private String playerId;

            @Override
            public void gotUrl(String url, long seekOffset, MediaPlayerListener mpl) {
                playStream(Uri.parse(url), playerId, mpl);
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

            // For live streams with a DVR window, the seek bar is set up in milliseconds with max
            // equal to the window. The current progress is max − seekOffset, so 7,200,000 and an
            // offset of 600,000 give 6,600,000. Without a window the seek bar is hidden.
            @Override
            public void resolvedOsaSeek(boolean isLive, final long duration, String playerId) {
                this.playerId = playerId;

                if (isLive && duration > 0) {
                    Log.i(TAG, "resolvedOsaSeek : DVR  for live available : "+duration);
                    //DVR  for live available.
                    mSeekbar.setMax((int) duration);
                    if (seekOffset > 0)
                        mSeekbar.setProgress(mSeekbar.getMax() - seekOffset);
                    else mSeekbar.setProgress((int) duration);
                    // Dragging only updates labels. The stream restarts when the finger lifts.
                    mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);
                            Log.i(TAG, "onProgressChanged : "+progress);
                            // The label shows the distance from live. Under one whole minute it
                            // reads as live and the seeked clock is dropped. Up to 60 minutes it
                            // shows minutes only. Beyond that it shows hours and minutes plus the
                            // clock time: mls 5,400,000 gives 90 minutes, which is 1 hour and 30
                            // minutes.
                            if (fromUser) {
                                int mls = seekBar.getMax() - progress;
                                Calendar cal = Calendar.getInstance();
                                cal.add(Calendar.MILLISECOND, -mls);
                                mSeekedTime = cal;
                                int dk = (mls / 1000 / 60);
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
                                    int artandk = dk - (saat * 60);
                                    strDisplay = String.format(Locale.US, "<strong>-%1$02d saat %2$02d dk.</strong><br/><small>%3$tH:%3$tM</small>", saat, artandk, cal.getTime());
                                }
                                mTvSeekbar.setText(Html.fromHtml(strDisplay));

                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            mTvSeekbar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Restarts at the chosen offset, where max − progress is 0 at live. dk
                            // is the whole DVR window in minutes, not the offset. When the window
                            // is longer than 60 minutes, the current player is released before the
                            // restart.
                            mTvSeekbar.setVisibility(View.GONE);
                            int totalMls = seekBar.getMax();
                            int dk = (totalMls / 1000 / 60);
                            mProgressLiveTv.setVisibility(View.VISIBLE);
                            seekOffset = seekBar.getMax() - seekBar.getProgress();
                            if (seekOffset <= 0) {
                                seekOffset = 0;
                                releaseMediaPlayer();
                                initializeOSA(strPlayerStream);
                            } else {
                                if (dk > 60) releaseMediaPlayer();
                                initializeOSA(strPlayerStream, seekOffset);
                            }

                        }
                    });

                } else {
                    Log.i(TAG, "resolvedOsaSeek : DVR  for live NOT available : "+duration);
                    //DVR for live not available.
                    mSeekbar.setVisibility(View.GONE);
                }
            }

        });

        return sp;
    }

    /**
     * Asks the current stream player for live playback at the given latency.
     */
    protected void playStreamWithLatency(String stream, int maxLiveLatencyFromToooldProblem) {
        sp.requestPlayLiveWithLatency(maxLiveLatencyFromToooldProblem);
    }

    /**
     * Replaces any current MediaPlayer with a new one bound to the main surface. On API 17 and
     * later, readiness is taken from the first rendered video frame. Below that, an onPrepared
     * listener replaces the activity's own. Either one notifies the Octoshape listener and then
     * runs onPreparedEvents.
     */
    protected void playStream(Uri mediaUrl, final String playerId, final MediaPlayerListener mpl) {
        if (mMediaPlayer != null) {
            releaseMediaPlayer();
        }
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDisplay(mHolderMain);
            mMediaPlayer.setDataSource(this, mediaUrl);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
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
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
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
                    if (!urlQueue.isEmpty()) {
                        playStream(urlQueue.removeFirst(), playerId, mpl);
                    }
                }
            });

            // Returning true marks the error as handled, so MediaPlayer does not call the
            // completion listener after it.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "playStream: MediaPlayer Error: " + what + ":" + extra);
                    return true;
                }
            });

            // prepare is synchronous and blocks until the source is ready. A failure here is only
            // logged, and the spinner stays visible because onPreparedEvents never runs.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "playStream: Error preparing MediaPlayer", e);
        }
    }

    /**
     * Runs once playback shows: fits the surface, hides the spinner and restarts the one-second
     * clock when behind live. Resuming from pause does not restart the MediaPlayer. It releases
     * the player and goes through initializeOSA again at the current seekOffset.
     */
    public void onPreparedEvents(MediaPlayer mediaplayer) {
        Log.d(TAG, "Playing");

        adjustVideoScreen(mMediaPlayer);
        mProgressLiveTv.setVisibility(View.GONE);
        handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);
        if (mSeekedTime != null)
            handlerUpdateTimeText.postDelayed(runnableUpdateTime, 1000);
        mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);
                        mMediaPlayer.pause();
                        mBtnPlay.setBackgroundResource(R.mipmap.ic_play_arrow_36dp);
                    } else {
                        mBtnPlay.setBackgroundResource(R.mipmap.ic_pause_36dp);
                        if (mMediaPlayer != null) {
                            releaseMediaPlayer();
                        }
                        mProgressLiveTv.setVisibility(View.VISIBLE);
                        if (seekOffset > 0)
                            initializeOSA(strPlayerStream, seekOffset);
                        else initializeOSA(strPlayerStream);
                    }
                }
            }

        });
    }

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
        if (seekOffset > 0)
            sp.requestPlayLiveWithLatency(seekOffset);
        else sp.requestPlay();
    }

    @Override
    public void OctoError(ServiceError error) {
        showErrorMessage("DP5002 : Hata oluştu, lütfen yayını tekrar başlatınız.");
    }

    /**
     * Requests a ticket for the current release. Matches send the product id with an empty channel
     * id, and channels do the reverse. The auth id comes from the authID field, and this activity
     * is passed to OctoHelper as the listener.
     */
    private void getTicket(String authid, StreamPlayer sp) {
        Map<String, String> postParam = new HashMap<>();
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

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("DT-BROADCAST-EVENTS"));
        Intent i = new Intent(mContext, SessionChecker.class);
        startService(i);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handlerPlayerControlPanel.removeCallbacks(playerControlPanelHide);
        releaseMediaPlayer();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        Intent i = new Intent(mContext, SessionChecker.class);
        stopService(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();

        if (os != null) {
            OctoStatic.terminate(new Runnable() {
                public void run() {
                    finish();
                }
            });
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        Intent i = new Intent(mContext, SessionChecker.class);
        stopService(i);

        if (mOverlayFloat != null)
            mOverlayFloat.removeCallbacks(floating);
        if (mOctoShapeIdHandler != null)
            mOctoShapeIdHandler.removeCallbacks(octoShapeIdRunnable);
        handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();

        adjustVideoScreen(mp);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @SuppressLint("NewApi")
    public void adjustVideoScreen(MediaPlayer mp) {
        if (mp != null) {
            if (videoHeight == 0 || videoHeight == 0) {
                videoWidth = 320;
                videoHeight = 200;
            }
            int nVideoHeight, nScreenWidth;
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (DeviceHelper.getAndroidVersion() > Build.VERSION_CODES.JELLY_BEAN) {
                getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            }
            int screenWidth = metrics.widthPixels, screenHeigth = metrics.heightPixels;
            nVideoHeight = (int) (((float) videoHeight / (float) videoWidth) * screenWidth);
            nScreenWidth = screenWidth;
            if (nVideoHeight > screenHeigth) {
                nVideoHeight = screenHeigth;
                nScreenWidth = (int) (((float) videoWidth / (float) videoHeight) * screenHeigth);
            }
            //Set these values to your SurfaceView's dimensions
            LayoutParams video_VIEWLAYOUT = mSurfaceMain.getLayoutParams();
            video_VIEWLAYOUT.width = nScreenWidth;
            video_VIEWLAYOUT.height = nVideoHeight;
            mIsScreenStretched = false;
            mBtnFullScreen.setBackgroundResource(R.mipmap.ic_fullscreen_36dp);

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                MenuHelper.hideSystemUI(mSurfaceMain, mContext);
                if ((screenHeigth - video_VIEWLAYOUT.height) > 0)
                    ((MarginLayoutParams) video_VIEWLAYOUT).setMargins(0, (screenHeigth - video_VIEWLAYOUT.height) / 2, 0, (screenHeigth - video_VIEWLAYOUT.height) / 2);
                else ((MarginLayoutParams) video_VIEWLAYOUT).setMargins(0, 0, 0, 0);

            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ((MarginLayoutParams) video_VIEWLAYOUT).setMargins(0, video_VIEWLAYOUT.height / 10, 0, video_VIEWLAYOUT.height / 10);
                MenuHelper.showSystemUI(mSurfaceMain);
            }

            mSurfaceMain.setLayoutParams(video_VIEWLAYOUT);
            mSurfaceMain.requestLayout();
            // The buffer keeps the native video size, and the view's layout size scales it on
            // screen.
            mHolderMain.setFixedSize(videoWidth, videoHeight);
        }
    }

    @SuppressLint("NewApi")
    public void stretchVideoScreen(MediaPlayer mp) {
        if (mp != null) {
            if (videoHeight == 0 || videoHeight == 0) {
                videoWidth = 320;
                videoHeight = 200;
            }

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (DeviceHelper.getAndroidVersion() > Build.VERSION_CODES.JELLY_BEAN) {
                getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            }
            int screenWidth = metrics.widthPixels, screenHeigth = metrics.heightPixels;

            LayoutParams video_VIEWLAYOUT = mSurfaceMain.getLayoutParams();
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
            if ((screenHeigth - video_VIEWLAYOUT.height) > 0)
                ((MarginLayoutParams) video_VIEWLAYOUT).setMargins(0, (screenHeigth - video_VIEWLAYOUT.height) / 2, 0, (screenHeigth - video_VIEWLAYOUT.height) / 2);
            else ((MarginLayoutParams) video_VIEWLAYOUT).setMargins(0, 0, 0, 0);

            mSurfaceMain.setLayoutParams(video_VIEWLAYOUT);
            mSurfaceMain.requestLayout();
            mHolderMain.setFixedSize(videoWidth, videoHeight);
        }
    }

    /**
     * Asks for the guide of the current channel at the current time, formatted as an ISO-style UTC
     * timestamp. It needs a non-null mChannel. The answer comes back through onCompleted or
     * onServerError.
     */
    private void getGuide() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date myDate = new Date();
        String sDate = simpleDateFormat.format(myDate);
        Map<String, String> postParam = new HashMap();
        postParam.put("ChannelNumber", String.valueOf(mChannel.getChannelNumber()));
        postParam.put("Date", sDate);
        NetworkHelper h = new NetworkHelper();
        h.requestJsonPost(Global.URL_TV_GUIDE, new JSONObject(postParam), this);
    }

    @Override
    public void onCompleted(String result) {
        try {
            bindGuideList(new JSONObject(result));
        } catch (JSONException e) {
        }
    }

    @Override
    public void onServerError(ServiceError error) {
        if (mProgressLiveTv.getVisibility() == View.VISIBLE)
            mProgressLiveTv.setVisibility(View.GONE);
    }

    /**
     * Reads the first entry of the BChannels array as the guide. The adapter is replaced only when
     * that guide has programs, so an empty guide leaves the previous list on screen.
     */
    private void bindGuideList(JSONObject guideResponse) {
        Gson gson = new Gson();
        JSONObject jsGuide;
        try {
            jsGuide = guideResponse.getJSONArray("BChannels").getJSONObject(0);
            mGuide = gson.fromJson(jsGuide.toString(), Guide.class);
        } catch (JSONException ex) {
            return;
        }
        mListProgram = mGuide.getCPrograms();
        if (mListProgram != null && mListProgram.size() > 0) {
            mAdapter = new AdapterForPrograms();
            mLVGuide.setAdapter(mAdapter);
        }
    }

    @Override
    public void TvAdapterCallback(Channel channel, boolean openGuide) {
        animateChannelListLayout();
        handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);
        mChannel = channel;
        OctoHelper octoHelper = new OctoHelper();
        octoHelper.getOctoRelease(this, String.valueOf(mChannel.getID()), mChannel.getCodecType(), "", this);

    }

    /**
     * Switches to a new channel. It stops the overlay and toast runnables, requests the new guide
     * and decodes the SD URL. It then starts this activity again with the new extras. The launch
     * goes through the application context, which is why the NEW_TASK flag is required.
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

        getGuide();
        mOctoRelease = releaseData;
        try {
            streamUrl = URLDecoder.decode(releaseData.getUrl(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        Intent intent = new Intent(mContext, PlayerOctoActivity.class);
        intent.putExtra(Global.INTENT_EXTRA_STREAM_TYPE, mStreamType);
        intent.putExtra(Global.INTENT_EXTRA_CHANNEL, mChannel);
        intent.putExtra(Global.INTENT_EXTRA_PRODUCT, mMatch);
        intent.putExtra(Global.INTENT_EXTRA_RELEASE_DATA, mOctoRelease);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.getApplicationContext().startActivity(intent);

    }

    /**
     * The guide and channel panels are kept mutually exclusive, so an open channel panel is closed
     * first. A panel counts as open until its slide-out ends, because it is set to GONE only in
     * onAnimationEnd. Opening shows the panel before sliding it in and hides the static guide
     * button.
     */
    private void animateGuideLayout() {
        if (mRvChannels.getVisibility() == View.VISIBLE) {
            animateChannelListLayout();
        }
        if (mLVGuide.getVisibility() != View.VISIBLE) {
            mLVGuide.setVisibility(View.VISIBLE);
            mLayoutGuide.setVisibility(View.VISIBLE);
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
            Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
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
     * Mirror of animateGuideLayout for the channel strip: it closes the guide first, then slides
     * the strip in from the right or out to the right, setting it to GONE at the end of the
     * slide-out.
     */
    private void animateChannelListLayout() {
        if (mLVGuide.getVisibility() == View.VISIBLE) {
            animateGuideLayout();
        }
        if (mRvChannels.getVisibility() != View.VISIBLE) {
            mRvChannels.setVisibility(View.VISIBLE);
            mLayoutChannelList.setVisibility(View.VISIBLE);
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
            Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.left_to_right_for_right_side_item);
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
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
     * Handles session messages from the local broadcast. Any message first stops the player.
     * MULTILOGIN and CONNECTION-ERROR offer login, which clears user settings and data, marks the
     * login state and opens LoginActivity in a cleared task, or close. LICENSE-TIMEOUT shows its
     * own dialog, and LOCATION-ERROR only stops.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("DT-BROADCAST-MESSAGE");
            Log.d(TAG, "Got message: " + message);
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
            if (message.equals("MULTILOGIN")) {
                new AlertDialog.Builder(mContext)
                        .setMessage(getString(R.string.alert_multilogin)+" ("+mUSerIdForShowError+")")
                        .setTitle(getResources().getString(R.string.str_info))
                        .setCancelable(false)
                        .setIcon(R.drawable.busy_wheel)
                        .setPositiveButton(getResources().getString(R.string.menu_login), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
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
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .show();
            }
            if (message.equals("CONNECTION-ERROR")) {
                new AlertDialog.Builder(mContext)
                        .setMessage(getString(R.string.alert_connectionerror_sessionchecker)+" ("+mUSerIdForShowError+")")
                        .setTitle(getResources().getString(R.string.str_info))
                        .setCancelable(false)
                        .setIcon(R.drawable.busy_wheel)
                        .setPositiveButton(getResources().getString(R.string.menu_login), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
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
                            public void onClick(DialogInterface dialog, int whichButton) {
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
     * Posts to the UI thread so library problem listeners can call it, and shows nothing once the
     * activity is finishing. The non-cancelable dialog's OK button finishes the activity.
     */
    private void showErrorMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!((Activity) mContext).isFinishing()) {
                    new AlertDialog.Builder(mContext)
                            .setMessage(message+" ("+mUSerIdForShowError+")")
                            .setTitle(getResources().getString(R.string.str_info))
                            .setCancelable(false)
                            .setIcon(R.drawable.busy_wheel)
                            .setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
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
     * Same dialog as showErrorMessage, but OK clears the stored user settings and data and opens
     * login in a new cleared task.
     */
    private void showMultiLoginErrorMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!((Activity) mContext).isFinishing()) {
                    new AlertDialog.Builder(mContext)
                            .setMessage(message+" ("+mUSerIdForShowError+")")
                            .setTitle(getResources().getString(R.string.str_info))
                            .setCancelable(false)
                            .setIcon(R.drawable.busy_wheel)
                            .setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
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
     * Non-cancelable dialog whose OK button finishes the activity.
     */
    private void showLicenseTimeoutMessage() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.alert_licenseTimeout)+" ("+mUSerIdForShowError+")")
                .setTitle(getResources().getString(R.string.str_info))
                .setCancelable(false)
                .setIcon(R.drawable.busy_wheel)
                .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();

                    }
                })
                .show();
    }

    /**
     * Shows the action bar, system UI, controls and, for non-match streams, the static buttons,
     * then restarts the auto-hide countdown. The show branch runs only when the controls are
     * INVISIBLE. The GONE state set in onCreate takes the hide branch until the first hide has
     * run.
     */
    private void showHidePlayerControlsForLiveTv() {
        // show
        if (mLayoutController.getVisibility() == View.INVISIBLE) {
            mActionbar.show();
            MenuHelper.showSystemUI(mSurfaceMain);
            if (!isMatch) {
                mBtnGuideStatic.setVisibility(View.VISIBLE);
                mBtnChannelStatic.setVisibility(View.VISIBLE);
            }
            mLayoutController.setVisibility(View.VISIBLE);
            if (!isMatch) {
                mBtnGuideStatic.requestLayout();
                mBtnChannelStatic.requestLayout();
            }
            mLayoutController.requestLayout();
            handlerPlayerControlPanel.removeCallbacks(playerControlPanelHide);
            handlerPlayerControlPanel.postDelayed(playerControlPanelHide, Global.PLAYER_CONTROLPANEL_TIMEOUT);
        } else { // hide
            handlerPlayerControlPanel.post(playerControlPanelHide);
        }
    }

    /**
     * Hides the controls, the action bar and the system UI, and for non-match streams the static
     * guide and channel buttons.
     */
    private Runnable playerControlPanelHide = new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            Log.i(TAG, "Player Control Panel Hide");
            MenuHelper.hideSystemUI(mSurfaceMain, mContext);
            if (!isMatch) {
                mBtnChannelStatic.setVisibility(View.INVISIBLE);
                mBtnGuideStatic.setVisibility(View.INVISIBLE);
            }
            mLayoutController.setVisibility(View.INVISIBLE);
            mActionbar.hide();
        }
    };

    /**
     * Ticks the clock label once per second by adding one second to mSeekedTime and showing it as
     * HH:mm:ss. It reposts itself unconditionally, so only removeCallbacks stops it, and each
     * starter removes it first to avoid two chains running.
     */
    private Runnable runnableUpdateTime = new Runnable() {
        @Override
        public void run() {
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
     * Adapter over mListProgram that reads the list on each call, so it follows whatever list
     * bindGuideList last set.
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

        /**
         * Each row shows the program start, parsed as UTC and printed as HH:mm in the device time
         * zone, then the name. A start time that fails to parse leaves the time empty.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.list_item_guide, null);
                holder = new ViewHolder();
                holder.tvProgram = (TextView) convertView.findViewById(R.id.tvProgram);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Program item = (Program) getItem(position);
            if (item != null) {
                Calendar cal = Calendar.getInstance();
                String progTime = "";
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                dateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date dt;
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
     * Caches the row's text view in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView tvProgram;
    }

    /**
     * A tap on a program closes the guide and seeks to its start. Programs that have not started,
     * or that ended more than 12 hours ago, are ignored. A start older than 12 hours is clamped to
     * 12 hours back. For example, a program that began 45 minutes ago gives a seekOffset of
     * 2,700,000 ms.
     */
    final AdapterView.OnItemClickListener onItemClickListenerForItems = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            animateGuideLayout();
            Program item = (Program) parent.getItemAtPosition(position);
            Calendar calStart = Calendar.getInstance();
            Calendar calEnd = Calendar.getInstance();
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date dt;
            try {
                dt = dateformat.parse(item.getPStartTime());
                calStart.setTime(dt);
                dt = dateformat.parse(item.getPEndTime());
                calEnd.setTime(dt);
                long mStartTimeInMilliseconds;
                Calendar calMin = Calendar.getInstance();
                calMin.add(Calendar.HOUR, -12);
                if (calStart.after(Calendar.getInstance()))
                    return;
                else if (calEnd.before(calMin))
                    return;
                else if (calStart.before(calMin))
                    mStartTimeInMilliseconds = calMin.getTimeInMillis();
                else mStartTimeInMilliseconds = calStart.getTimeInMillis();
                seekOffset = (int) (Calendar.getInstance().getTimeInMillis() - mStartTimeInMilliseconds);
                if (mOverlayFloat != null)
                    mOverlayFloat.removeCallbacks(floating);
                if (mOctoShapeIdHandler != null)
                    mOctoShapeIdHandler.removeCallbacks(octoShapeIdRunnable);
                initializeOSA(strPlayerStream, seekOffset);
            } catch (ParseException e) {
            }
        }
    };
}
