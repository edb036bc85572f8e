/*
 * Plays one video release full screen and lets the user switch quality, audio/subtitle mode or,
 * for a series, episode. The ticket URL, token, ticket and proxy from the launching intent
 * configure a player wrapper in onCreate; onResume initializes it, onPause releases it, and
 * watchedDuration carries the position across that cycle, to be sought to on the first playing
 * ready state. A release or episode switch posts a request for new release data, then starts a
 * fresh instance of this activity with the new ticket and the position in seconds, and finishes
 * the current one. Two self-rescheduling handler tasks send an analytics event every four minutes
 * and report the position for later resume. A local broadcast receiver and a session service, both
 * tied to onStart/onStop, stop playback on session, connection or location events.
 */
package com.ixrezo.mobil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrezo.mobil.digimultidrmlibrary.DigiPlayerListeners;
import com.ixrezo.mobil.digimultidrmlibrary.DigiPlayerView;
import com.ixrezo.mobil.digimultidrmlibrary.DigiTrack;
import com.ixrezo.mobil.digimultidrmlibrary.DigiturkPlayer;
import com.ixrezo.mobil.helpers.FollowMeHelper;
import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.helpers.SPreferencesHelper;
import com.ixrezo.mobil.models.FollowMeMarker;
import com.ixrezo.mobil.models.MenuHelper;
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.models.ReleaseData;
import com.ixrezo.mobil.models.ScreenButton;
import com.ixrezo.mobil.models.ServiceError;
import com.ixrezo.mobil.utils.DigiPlayApp;
import com.ixrezo.mobil.utils.Enums;
import com.ixrezo.mobil.utils.Global;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Listens to player events and to controller visibility, so playback state drives the spinner,
 * track lists and the resume seek, while controller visibility drives the action bar, system bars
 * and the static episode button.
 */
public class PlayerExoActivity extends AppCompatActivity implements DigiPlayerListeners.EventListener, PlaybackControlView.VisibilityListener {
    /**
     * mTicketUrl, mTicket, mProxyUrl and mToken configure the player; mProductId and mReleaseId
     * name the product and release being played and are used in release requests, follow-me
     * reports and the popup highlight.
     */
    String mMediaName, mPlaybackPath, mLocalContentPath, mPersonalizationURL, mProductId, mReleaseId, mContentUrl, mTicketUrl, mTicket, mProxyUrl, mToken,mRightsUrl;
    Context mContext;
    ActionBar mActionbar;
    /**
     * Runs callAnalytics; every postDelayed on it is preceded by removeCallbacks, so at most one
     * run is pending.
     */
    private Handler analyticsHandler = new Handler();
    Handler mainHandler;
    /**
     * Resume position. It holds milliseconds when read from the intent (seconds times 1000) or
     * from the player in onPause and the release popup, but seconds when taken from an episode's
     * follow-me marker, which is the unit bindVodUrl passes on to the next instance.
     */
    long watchedDuration = 0;
    boolean mIsSeries = false;
    RelativeLayout mLayoutEpisode;
    ImageButton mBtnEpisode,mBtnEpisodeStatic;
    ListView mLVEpisode;
    List<Product> mListEpisodes;
    ListEpisodesAdapter mAdapterEpisodes;
    DigiturkPlayer mPlayer;
    DigiPlayerView mPlayerView;
    Button mBtnAdjustVideoSize;
    boolean mFullScreen = false;
    private Tracker mGaTracker;
    /**
     * Set in onResume and cleared by the first playing ready state that seeks, so each
     * initialize/release cycle seeks to watchedDuration at most once.
     */
    boolean mNewActivity = true;
    private final String TAG = "PLAYER-EXO";
    Product mProduct;
    int mCodecType;
    SimpleExoPlayerView mSimpleExoPlayerView;
    Handler followmeHandler = new Handler();
    /**
     * Kept so the popup's item handlers and onVisibilityChange can dismiss the open popup.
     */
    PopupWindow mPopup;
    /**
     * True from onCreate until setDefaultTracks first runs, so the default dub choice is applied
     * once per instance and not after a manual choice.
     */
    boolean mDefaultTrack = false;
    /**
     * Filled by setDefaultTracks from language prefixes; a later match replaces an earlier one, so
     * the last matching track in each list is kept.
     */
    DigiTrack trackAudioDub = null;
    DigiTrack trackAudioEng = null;
    DigiTrack trackText = null;
    /**
     * Spinner shown while buffering or while a release request is pending, and hidden on the
     * playing ready state or when the request ends.
     */
    ProgressBar mProgressDrm;
    ProgressDialog mProcessProgressBar;
    /**
     * Decides which mode the release popup highlights; true after the dub track is chosen, false
     * after original audio with subtitles.
     */
    boolean mDubActive;
    /**
     * Null until the first playing ready state; checkReleaseCount and displayReleaseDialog change
     * behaviour depending on whether these lists are loaded.
     */
    List<DigiTrack> mTracksAudio;
    List<DigiTrack> mTracksText;
    boolean mShowFollowMeDialog = true;
    /**
     * Set by an episode play button and cleared on request error; bindVodUrl uses it to choose
     * between the episode's marker and the player position, and forwards it as the flag that shows
     * the resume dialog.
     */
    boolean mEpisodeListItemClick = false;
    /**
     * Toggles an episode row between its progress bar and its buttons. It depends on the row's
     * nesting: the title's parent holds pbContinue and that parent's parent holds llButtons; with
     * another nesting findViewById returns null here.
     */
    public final View.OnClickListener onEpisodeItemHeaderClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View containerView = (View) v.getParent();
            View topRow = (View) containerView.getParent();

            ProgressBar pbContinue = (ProgressBar) containerView.findViewById(R.id.pbContinue);

            View llButtons = topRow.findViewById(R.id.llButtons);

            if (llButtons.getVisibility() == View.VISIBLE) {
                llButtons.setVisibility(View.GONE);
                pbContinue.setVisibility(View.VISIBLE);
            } else {
                llButtons.setVisibility(View.VISIBLE);
                pbContinue.setVisibility(View.INVISIBLE);
            }
        }
    };
    /**
     * Reads the tags written in getView (product id, button id, codec type, list index) to pick
     * the episode and its resume point. The marker is in seconds, e.g. 600 for ten minutes, and is
     * stored as is because bindVodUrl forwards it unchanged as seconds.
     */
    final View.OnClickListener mOnClickListenerPlayButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                mEpisodeListItemClick = true;
                String productId = v.getTag(R.id.productId).toString();
                String buttonId = v.getTag(R.id.buttonId).toString();
                int codecType = (int) v.getTag(R.id.codecType);
                mProduct = mListEpisodes.get((int) v.getTag(R.id.listIndex));
                FollowMeMarker fm = mProduct.getFollowMeMarker();
                if (fm != null && fm.getMarkedTimeInSeconds() > 0) {
                    watchedDuration = fm.getMarkedTimeInSeconds();
                } else {
                    watchedDuration = 0;
                }
                episodeButtonClick(null, productId, buttonId, codecType);
            } catch (Exception ignored) {
            }
        }
    };
    /**
     * Receives the answer to getVodTicket: success hands the JSON body to bindVodUrl; a server
     * error hides the spinner and clears the episode flag so a later switch falls back to the
     * player position.
     */
    private final NetworkRequestListener networkRequestListener = new NetworkRequestListener() {
        @Override
        public void onCompleted(String stringResponse) {
            bindVodUrl(stringResponse);
        }


        @Override
        public void onServerError(ServiceError error) {
            if (mProgressDrm != null) mProgressDrm.setVisibility(View.GONE);
            mEpisodeListItemClick = false;
        }
    };
    /**
     * Sends a play event and re-posts itself every 240000 ms (four minutes); removing pending
     * callbacks first keeps only one scheduled run.
     */
    private Runnable callAnalytics = new Runnable() {
        @Override
        public void run() {
            mGaTracker.send(new HitBuilders.EventBuilder().setCategory("Player").setAction("Play").setLabel("").build());
            analyticsHandler.removeCallbacks(callAnalytics);
            analyticsHandler.postDelayed(callAnalytics, 1000 * 60 * 4);
            Log.i(TAG, "GAV2 Event Sent");
        }
    };

    /**
     * Reads the playback parameters from the intent, wires the series drawer and resize button,
     * builds the player wrapper and starts both timers; playback itself begins in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_exo);

        mContext = this;

        DigiPlayApp application = (DigiPlayApp) mContext.getApplicationContext();
        mGaTracker = application.getTracker();


        Intent intent = getIntent();
        mMediaName = intent.getStringExtra("com.ixrezo.dxmediaName");
        mIsSeries = intent.getBooleanExtra("isSeries", false);
        mProductId = intent.getStringExtra(Global.INTENT_EXTRA_PRODUCT_ID);
        mProduct = (Product) intent.getSerializableExtra(Global.INTENT_EXTRA_PRODUCT);
        mReleaseId = intent.getStringExtra(Global.INTENT_EXTRA_RELEASE_ID);
        // The extra is in seconds; a value of 90 becomes 90000 ms for the seek at the playing
        // ready state.
        watchedDuration = intent.getLongExtra(Global.INTENT_EXTRA_WATCHED_DURATION, 0) * 1000;
        mShowFollowMeDialog = intent.getBooleanExtra(Global.INTENT_EXTRA_SHOW_FOLLOW_ME_DIALOG, true);

        // This extra and the proxy URL extra are decoded without a null check, so the launching
        // intent must supply both.
        mTicketUrl = URLDecoder.decode(intent.getStringExtra(Global.INTENT_EXTRA_TICKET_URL));
        mTicket = intent.getStringExtra("com.ixrezo.dxcastupticket");
        mProxyUrl = URLDecoder.decode(intent.getStringExtra(Global.INTENT_EXTRA_PROXY_URL));
        mToken = intent.getStringExtra(Global.INTENT_EXTRA_TOKEN);
        mainHandler = new Handler();
        mProgressDrm = (ProgressBar) findViewById(R.id.pbDrm);
        mLayoutEpisode = (RelativeLayout) findViewById(R.id.rlGuide);
        mLVEpisode = (ListView) findViewById(R.id.lstGuide);
        mBtnEpisode = (ImageButton) findViewById(R.id.btnGuide);
        mBtnEpisodeStatic = (ImageButton) findViewById(R.id.btnGuideStatic);
        mActionbar = getSupportActionBar();
        mActionbar.setHomeButtonEnabled(true);
        mActionbar.setDisplayShowHomeEnabled(true);
        mActionbar.setDisplayHomeAsUpEnabled(true);

        mActionbar.setTitle(mMediaName);

        // Hidden at start; onVisibilityChange shows it together with the playback controls.
        mActionbar.hide();
        if (!mIsSeries) {
            mBtnEpisode.setVisibility(View.GONE);
            mBtnEpisodeStatic.setVisibility(View.GONE);
            mLayoutEpisode.setVisibility(View.GONE);
        } else {
            mBtnEpisode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateGuideLayout();
                }
            });
            mBtnEpisodeStatic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateGuideLayout();
                }
            });

            // The episode list comes from shared global state; with no episodes the list view gets
            // no adapter.
            mListEpisodes = Global.getEpisodes();
            if (mListEpisodes != null && mListEpisodes.size() > 0) {
                mAdapterEpisodes = new ListEpisodesAdapter();
                mLVEpisode.setAdapter(mAdapterEpisodes);
            }
        }

        mBtnAdjustVideoSize = (Button) findViewById(R.id.exo_size);
        if (mBtnAdjustVideoSize != null) {
            mBtnAdjustVideoSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFullScreen) {
                        mPlayerView.setResizeMode(0); // fit
                        mBtnAdjustVideoSize.setBackgroundResource(R.mipmap.ic_fullscreen_36dp);
                        mFullScreen = false;
                    } else {
                        mPlayerView.setResizeMode(3); // fill
                        mBtnAdjustVideoSize.setBackgroundResource(R.mipmap.ic_fullscreen_exit_36dp);
                        mFullScreen = true;
                    }
                }
            });
        }
        mDefaultTrack = true;
        mPlayerView = (DigiPlayerView) findViewById(R.id.player_view);
        mPlayerView.setControllerVisibilityListener(this);



        Log.d("TDRM-mProxyUrl: ",mProxyUrl==null?"no proxy url":mProxyUrl);
        Log.d("TDRM-mToken: ",mToken==null?"no token":"token present");
        Log.d("TDRM-mTicket", mTicket==null?"no ticket":"ticket present");
        Log.d("TDRM-mTicketUrl", mTicketUrl);

        // Built once per instance from the decoded ticket URL, token, ticket and proxy; it is
        // initialized in onResume and released in onPause, not here.
        mPlayer = (DigiturkPlayer) DigiturkPlayer.createPlayerInstance()
                .attachActivity(this)
                .setContentUri(Uri.parse(mTicketUrl))
                .setToken(mToken).setTicket(mTicket).setProxyUrl(mProxyUrl)
                .setUserAgent(Util.getUserAgent(this, "Digiturk Play"));
        mPlayer.setPlayerView(mPlayerView);
        mPlayer.setPlayerEventListener(PlayerExoActivity.this);

        // Starts with system bars hidden, matching the hidden action bar until the controls
        // appear.
        MenuHelper.hideSystemUI(mPlayerView,mContext);

        // The resume question appears only when there is a position to resume and the launcher
        // allowed it; bindVodUrl allows it only after an episode switch, so a quality switch
        // resumes silently.
        if (watchedDuration > 0 && mShowFollowMeDialog) {
            showFollowMeDialog();
        }
        // Requires mProduct from the intent, since its two titles form the screen name.
        mGaTracker.setScreenName("/Player/VOD/" + mProduct.getTitleRegional() + " - " + mProduct.getTitleOriginal());
        mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());
        analyticsHandler.removeCallbacks(callAnalytics);
        analyticsHandler.postDelayed(callAnalytics, 240000);
        // The first follow-me report comes one interval after creation; the task then reschedules
        // itself.
        followmeHandler.postDelayed(setFollowmeTime, Global.FOLLOWME_UPDATE_INTERVAL);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver and the session service start here and stop in onStop, so session events
        // are handled only while the activity is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("DT-BROADCAST-EVENTS"));
        Intent i = new Intent(mContext, SessionChecker.class);
        startService(i);
    }

    @Override
    protected void onStop() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        Intent i = new Intent(mContext, SessionChecker.class);
        stopService(i);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-posting on every resume restarts the delays of both timers, which onPause cancelled
        // or ran.
        if (analyticsHandler != null) {
            analyticsHandler.removeCallbacks(callAnalytics);
            analyticsHandler.postDelayed(callAnalytics, 1000 * 60 * 4);
        }
        if (followmeHandler != null) {
            followmeHandler.removeCallbacks(setFollowmeTime);
            followmeHandler.postDelayed(setFollowmeTime, Global.FOLLOWME_UPDATE_INTERVAL);
        }

        // Arms the one-time seek, so the position saved in onPause is restored once the player is
        // ready again; pausing at 725000 ms and resuming seeks back to 725000.
        mNewActivity = true;
        initializePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (analyticsHandler != null) analyticsHandler.removeCallbacks(callAnalytics);
        if (followmeHandler != null) {
            followmeHandler.removeCallbacks(setFollowmeTime);
            // A zero delay reports the position right away on pause; the task keeps re-posting
            // itself unless the activity is finishing.
            followmeHandler.postDelayed(setFollowmeTime, 0);
        }
        // The position is saved in milliseconds before the player is released, while it can still
        // be read.
        watchedDuration = mPlayer.getPlayer().getCurrentPosition();
        if (mPlayer != null) {
            mPlayer.releasePlayer();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The release menu appears only when there is more than one choice; before tracks are
        // known that is the non-trailer button count, e.g. buttons HD, SD and Trailer give 2.
        if (checkReleaseCount() > 1) {
            getMenuInflater().inflate(R.menu.video_menu, menu);
        }
        return true;
    }

    /**
     * Counts audio tracks once onPlayerStateChanged has loaded them, otherwise the product's
     * buttons that are not trailers.
     */
    private int checkReleaseCount() {
        int releaseCount = 0;
        if (mTracksAudio == null) {
            for (ScreenButton button : mProduct.getButtons()) {
                if (button.getButtonType() != Enums.ButtonType.Trailer.getCode()) {
                    releaseCount++;
                }
            }
        } else {
            releaseCount = mTracksAudio.size();
        }
        return releaseCount;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_release) {
            // The action view shares the menu item's id, so it serves as the anchor the popup
            // drops down from.
            View menuItemView = findViewById(R.id.action_release); // SAME ID AS MENU ID
            displayReleaseDialog(menuItemView);
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initializePlayer() {
        // Initializes playback with the handler created in onCreate on the main thread.
        mPlayer.initiliazePlayer(mainHandler);
    }
    /**
     * Picks audio tracks by language prefix ("tr" for trackAudioDub, "en" for trackAudioEng) and a
     * "tr" text track, skipping tracks with a blank language. On its first call it switches to the
     * dub track with subtitles off.
     */
    private void setDefaultTracks() {
        if (mTracksAudio != null) {
            for (DigiTrack tr : mTracksAudio) {

                if (!MenuHelper.IsNullOrWhiteSpace(tr.getFormat().language) && tr.getFormat().language.startsWith("tr")) {

                    trackAudioDub = tr;
                } else if (!MenuHelper.IsNullOrWhiteSpace(tr.getFormat().language) && tr.getFormat().language.startsWith("en")) {

                    trackAudioEng = tr;
                }
            }
        }
        if (mTracksText != null) {
            for (DigiTrack tr : mTracksText) {
                if (!MenuHelper.IsNullOrWhiteSpace(tr.getFormat().language) && tr.getFormat().language.startsWith("tr")) {
                    trackText = tr;

                }
            }
        }
        if (mDefaultTrack) {
            mDefaultTrack = false;
            // With no dub track nothing is switched, but the flag is already cleared, so no later
            // ready state retries.
            if (trackAudioDub != null) {
                mPlayer.changeContentSource(trackAudioDub);
                mPlayer.disableText();
                mDubActive = true;

            }
        }
    }
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        Log.d(TAG, "onTimelineChanged-currentPosition: " + mPlayer.getPlayer().getCurrentPosition());
        Log.d(TAG, "onTimelineChanged-Duration: " + mPlayer.getPlayer().getDuration());
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        //ignore
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        //ignore
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // Only a ready state that is also playing hides the spinner, loads tracks and seeks; a
        // paused ready state is ignored.
        if (playbackState == ExoPlayer.STATE_READY && playWhenReady) {
            if (mProgressDrm != null && mProgressDrm.getVisibility() == View.VISIBLE) {
                mProgressDrm.setVisibility(View.GONE);
            }
            Log.d(TAG, "onPlayerStateChanged/STATE_READY-currentPosition: " + mPlayer.getPlayer().getCurrentPosition());
            Log.d(TAG, "onPlayerStateChanged/STATE_READY-Duration: " + mPlayer.getPlayer().getDuration());
            // Track lists are refreshed on each playing ready state and feed checkReleaseCount,
            // setDefaultTracks and the release popup.
            mTracksAudio = mPlayer.getAvailableStreamsBySourceType(C.TRACK_TYPE_AUDIO);
            mTracksText = mPlayer.getAvailableStreamsBySourceType(C.TRACK_TYPE_TEXT);
            if (mTracksAudio != null && mTracksAudio.size() > 1) {
                // Rebuilds the options menu so checkReleaseCount can count audio tracks instead of
                // buttons.
                invalidateOptionsMenu();
            }
            // mNewActivity is cleared before seeking, so ready states after later buffering don't
            // jump back to the saved position.
            if (mNewActivity && watchedDuration > 0) {
                mNewActivity = false;
                Log.d(TAG, "onPlayerStateChanged/STATE_READY-seekedTo: " + String.valueOf(watchedDuration));
                mPlayer.getPlayer().seekTo(watchedDuration);
            }
            if (mDefaultTrack && mTracksAudio != null && mTracksAudio.size() > 1) {
                setDefaultTracks();
            }
        } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
            // Buffering at the very end: step back 30 seconds
            if (mPlayer.getPlayer().getDuration() != C.TIME_UNSET && mPlayer.getPlayer().getDuration() - mPlayer.getPlayer().getCurrentPosition() <= 0 && mPlayer.getPlayer().getDuration() - 30000L > 0) {
                // Applies only when the duration is known, the position has reached it and the
                // content is longer than 30 s; a duration of 3600000 ms gives a seek to 3570000.
                mPlayer.getPlayer().seekTo(mPlayer.getPlayer().getDuration() - 30000L);
            }
            if (mProgressDrm != null && mProgressDrm.getVisibility() != View.VISIBLE) {
                mProgressDrm.setVisibility(View.VISIBLE);
            }
            Log.d(TAG, "onPlayerStateChanged/STATE_BUFFERING-currentPosition: " + mPlayer.getPlayer().getCurrentPosition());
            Log.d(TAG, "onPlayerStateChanged/STATE_BUFFERING-Duration: " + mPlayer.getPlayer().getDuration());
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The wrapper turns the exception into an int code shown in the dialog title; confirming
        // the dialog finishes the activity.
        showExoErrorDialog(mPlayer.getExceptionType(error));
    }

    @Override
    public void onPositionDiscontinuity() {
        //ignore
    }

    /**
     * Backs the episode drawer from mListEpisodes; each row's buttons carry tags that
     * mOnClickListenerPlayButton reads to start that episode.
     */
    private class ListEpisodesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mListEpisodes == null ? 0 : mListEpisodes.size();
        }

        @Override
        public Object getItem(int i) {
            return mListEpisodes.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Expects numeric IDs; Long.parseLong throws NumberFormatException for any other
            // string.
            return Long.parseLong(mListEpisodes.get(i).getID());
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            ViewHolderEpisode holder;
            // Rows are recycled; the holder caches the child views so only a newly inflated row
            // runs findViewById.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.list_item_episode_player_screen, null);
                holder = new ViewHolderEpisode();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.btn1 = (Button) convertView.findViewById(R.id.btn1);
                holder.btn2 = (Button) convertView.findViewById(R.id.btn2);
                holder.btn3 = (Button) convertView.findViewById(R.id.btn3);
                holder.pbContinue = (ProgressBar) convertView.findViewById(R.id.pbContinue);
                holder.llButton = (LinearLayout) convertView.findViewById(R.id.llButtons);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderEpisode) convertView.getTag();
            }

            Product episode = null;
            try {
                episode = mListEpisodes.get(index);
            } catch (Exception ex) {
                if (Global.mDebugMode) {
                    Log.e("Episode", "Bölüm yüklenemedi");
                }
            }

            holder.tvTitle.setText(episode.getTitleRegional());
            FollowMeMarker fm = episode.getFollowMeMarker();
            if (fm != null && fm.getMarkedTimeInSeconds() > 0) {
                // Integer percent of the marked time; 600 s marked of 2400 s total gives 25.
                holder.pbContinue.setProgress(fm.getMarkedTimeInSeconds() * 100 / fm.getTotalDuration());
            } else {
                holder.pbContinue.setProgress(0);
            }

            // All three buttons are hidden first because a recycled row may still show buttons of
            // another episode.
            holder.btn1.setVisibility(View.GONE);
            holder.btn2.setVisibility(View.GONE);
            holder.btn3.setVisibility(View.GONE);
            if (episode.getButtons() != null && episode.getButtons().size() > 0) {
                int size = episode.getButtons().size();
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setText(episode.getButtons().get(0).getText());
                holder.btn1.setTag(R.id.productId, episode.getID());
                holder.btn1.setTag(R.id.buttonId, episode.getButtons().get(0).getID());
                holder.btn1.setTag(R.id.codecType, episode.getButtons().get(0).getCodecType());
                holder.btn1.setTag(R.id.listIndex, index);
                holder.btn1.setOnClickListener(mOnClickListenerPlayButton);
                // Three or more buttons fill all three slots and any beyond the third are not
                // shown; two fill btn1 and btn2; one fills only btn1.
                if (size >= 3) {
                    holder.btn2.setVisibility(View.VISIBLE);
                    holder.btn2.setText(episode.getButtons().get(1).getText());
                    holder.btn2.setTag(R.id.productId, episode.getID());
                    holder.btn2.setTag(R.id.buttonId, episode.getButtons().get(1).getID());
                    holder.btn2.setTag(R.id.codecType, episode.getButtons().get(1).getCodecType());
                    holder.btn2.setTag(R.id.listIndex, index);
                    holder.btn2.setOnClickListener(mOnClickListenerPlayButton);

                    holder.btn3.setVisibility(View.VISIBLE);
                    holder.btn3.setText(episode.getButtons().get(2).getText());
                    holder.btn3.setTag(R.id.productId, episode.getID());
                    holder.btn3.setTag(R.id.buttonId, episode.getButtons().get(2).getID());
                    holder.btn3.setTag(R.id.codecType, episode.getButtons().get(2).getCodecType());
                    holder.btn3.setTag(R.id.listIndex, index);
                    holder.btn3.setOnClickListener(mOnClickListenerPlayButton);
                } else if (size == 2) {
                    holder.btn2.setVisibility(View.VISIBLE);
                    holder.btn2.setText(episode.getButtons().get(1).getText());
                    holder.btn2.setTag(R.id.productId, episode.getID());
                    holder.btn2.setTag(R.id.buttonId, episode.getButtons().get(1).getID());
                    holder.btn2.setTag(R.id.codecType, episode.getButtons().get(1).getCodecType());
                    holder.btn2.setTag(R.id.listIndex, index);
                    holder.btn2.setOnClickListener(mOnClickListenerPlayButton);
                }
            }

            // Each row starts collapsed showing progress; tapping the title swaps in the buttons
            // through onEpisodeItemHeaderClick.
            holder.llButton.setVisibility(View.GONE);
            holder.pbContinue.setVisibility(View.VISIBLE);
            holder.tvTitle.setOnClickListener(onEpisodeItemHeaderClick);
            return convertView;
        }
    }

    /**
     * Holds one row's child views and is stored as the row view's tag.
     */
    static class ViewHolderEpisode {
        TextView tvTitle;
        Button btn1;
        Button btn2;
        Button btn3;
        ProgressBar pbContinue;
        LinearLayout llButton;
    }


    /**
     * Toggles the episode drawer by the list's visibility. Opening makes the views visible before
     * sliding them in; closing hides them only in onAnimationEnd, so the slide-out stays visible
     * while it runs.
     */
    private void animateGuideLayout() {
        if (mLVEpisode.getVisibility() != View.VISIBLE) {
            mLVEpisode.setVisibility(View.VISIBLE);
            mLayoutEpisode.setVisibility(View.VISIBLE);
            Animation a = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mBtnEpisodeStatic.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mLayoutEpisode.startAnimation(a);
        } else {
            Animation a = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLVEpisode.setVisibility(View.GONE);
                    mLayoutEpisode.setVisibility(View.GONE);
                    mBtnEpisodeStatic.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mLayoutEpisode.startAnimation(a);
        }
    }

    /**
     * Starts a release switch: shows the spinner, stops analytics, closes the drawer, stores the
     * target ids and codec, then requests the release. Without both ids it only hides the spinner
     * again. Called from episode buttons and from the release popup.
     */
    public void episodeButtonClick(String categoryId, String productId, String buttonId, int codecType) {
        if (mProgressDrm != null) {
            mProgressDrm.setVisibility(View.VISIBLE);
        }
        if (analyticsHandler != null) analyticsHandler.removeCallbacks(callAnalytics);

        if (mLVEpisode.getVisibility() == View.VISIBLE) {
            animateGuideLayout();
        }

        mProductId = productId;
        mReleaseId = buttonId;
        mCodecType = codecType;
        if (mProductId != null && mReleaseId != null) {
            getVodTicket();
        } else {
            if (mProgressDrm != null) mProgressDrm.setVisibility(View.GONE);
        }
    }

    /**
     * Posts entityId, releaseId and codecType as JSON; the answer arrives in
     * networkRequestListener. A failure while building or sending the request hides the spinner.
     */
    private void getVodTicket() {
        try {
            Map<String, String> postParam = new HashMap<String, String>();
            postParam.put("entityId", mProductId);
            postParam.put("releaseId", mReleaseId);
            postParam.put("codecType", String.valueOf(mCodecType));
            NetworkHelper networkHelper = new NetworkHelper();
            networkHelper.requestJsonPost(Global.URL_GET_RELEASE, new JSONObject(postParam), networkRequestListener);

        } catch (Exception e) {
            if (mProgressDrm != null) mProgressDrm.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the release response into a new instance of this activity and finishes the current
     * one, so the whole player setup reruns with the new ticket, token and proxy.
     */
    private void bindVodUrl(String response) {
        try {
            if (mProgressDrm != null) mProgressDrm.setVisibility(View.GONE);
            Gson gson = new Gson();
            ReleaseData releaseData = gson.fromJson(response, ReleaseData.class);
            long currentPosition = 0; // FOR EPISODE CHANGE - FOLLOW-ME KODU
            // The position sent on is in seconds: after an episode click it is the marker, already
            // in seconds; otherwise the player position, e.g. 125000 ms gives 125, which the new
            // instance turns back into 125000 ms.
            if (mIsSeries && mEpisodeListItemClick)
                currentPosition = watchedDuration; // FOR EPISODE CHANGE - FOLLOW-ME KODU
            else
                currentPosition = mPlayer.getPlayer().getCurrentPosition() / 1000; // FOR QUALITY CHANGE - FOLLOW-ME KODU
            mTicketUrl = releaseData.getUrl();
            mTicket = releaseData.getDxCustomData();
            // Start activity
            Intent intent = new Intent(getApplicationContext(), PlayerExoActivity.class);

            intent.putExtra(Global.INTENT_EXTRA_TICKET_URL, releaseData.getUrl());
            intent.putExtra("com.ixrezo.dxcastupticket", releaseData.getDxCustomData());
            intent.putExtra("com.ixrezo.dxmediaName", mProduct.getTitleOriginal());
            intent.putExtra(Global.INTENT_EXTRA_PRODUCT_ID, mProductId);
            intent.putExtra("isSeries", mIsSeries);
            intent.putExtra(Global.INTENT_EXTRA_RELEASE_ID, releaseData.getReleaseID());
            intent.putExtra(Global.INTENT_EXTRA_WATCHED_DURATION, currentPosition);
            intent.putExtra(Global.INTENT_EXTRA_PRODUCT, mProduct);
            intent.putExtra(Global.INTENT_EXTRA_RIGHTS_URL, releaseData.getDrmRightsURL());
            intent.putExtra(Global.INTENT_EXTRA_PROXY_URL, releaseData.getProxyUrl());
            intent.putExtra(Global.INTENT_EXTRA_TOKEN, releaseData.getDrmToken());
            // The next instance asks about resuming only when this switch came from an episode
            // click.
            intent.putExtra(Global.INTENT_EXTRA_SHOW_FOLLOW_ME_DIALOG, mEpisodeListItemClick);
            startActivity(intent);
            finish();

        } catch (Exception e) {
            // A parse or launch failure is only printed; the spinner is already hidden and the
            // current player keeps its state.
            e.printStackTrace();
        }
    }

    /**
     * Builds a dropdown anchored at the menu item. With two or more audio tracks it offers dubbed
     * versus subtitled mode, highlighting the active one; otherwise it lists the product's
     * non-trailer releases and highlights the one matching mReleaseId.
     */
    public void displayReleaseDialog(View anchorView) {
        if (mProduct != null) {
            mPopup = new PopupWindow(this);
            View layout = getLayoutInflater().inflate(R.layout.popup_content, null);
            LinearLayout mContainer = (LinearLayout) layout.findViewById(R.id.rlContainer);

            if (mTracksAudio != null && mTracksAudio.size() >= 2) {
                View item = getLayoutInflater().inflate(R.layout.action_item_vertical, null);
                TextView text = (TextView) item.findViewById(R.id.tv_title);
                text.setText("Dublajlı");
                if (mDubActive) {
                    text.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondary));
                } else {
                    text.setTextColor(Color.LTGRAY);
                }
                // Choosing the dub switches audio to trackAudioDub and turns subtitles off, the
                // same switch setDefaultTracks makes.
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPlayer.changeContentSource(trackAudioDub);
                        mPlayer.disableText();
                        mDubActive = true;
                        mPopup.dismiss();
                    }
                });
                View item2 = getLayoutInflater().inflate(R.layout.action_item_vertical, null);
                TextView text2 = (TextView) item2.findViewById(R.id.tv_title);
                text2.setText("Altyazılı");
                if (!mDubActive) {
                    text2.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondary));
                } else {
                    text2.setTextColor(Color.LTGRAY);
                }
                item2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mPlayer.changeContentSource(trackAudioEng);
                        mPlayer.changeContentSource(trackText);
                        mDubActive = false;
                        mPopup.dismiss();
                    }
                });
                mContainer.addView(item);
                mContainer.addView(item2);
            } else {
                for (ScreenButton button : mProduct.getButtons()) {
                    if (button.getButtonType() == Enums.ButtonType.Trailer.getCode()) continue;

                    View item = getLayoutInflater().inflate(R.layout.action_item_vertical, null);
                    item.setTag(R.id.buttonId, button.getID());
                    item.setTag(R.id.codecType, button.getCodecType());
                    TextView text = (TextView) item.findViewById(R.id.tv_title);
                            text.setLines(1);
                    text.setText(button.getText());
                    if (button.getID().equals(mReleaseId)) {
                        text.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondary));
                    } else {
                        text.setTextColor(Color.LTGRAY);
                    }
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Picking the release already playing only closes the popup; another
                            // one saves the position and goes through episodeButtonClick, which
                            // ends in a new activity instance.
                            if (!String.valueOf(v.getTag((R.id.buttonId))).equals(mReleaseId)) {
                                watchedDuration = mPlayer.getPlayer().getCurrentPosition();
                                episodeButtonClick(null, mProductId, String.valueOf(v.getTag((R.id.buttonId))), (int) v.getTag(R.id.codecType));
                            }
                            mPopup.dismiss();
                        }
                    });
                    mContainer.addView(item);
                }
            }
            mPopup.setContentView(layout);
            mPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            mPopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            // Being outside-touchable and focusable with a background set, the popup closes on a
            // touch outside it.
            mPopup.setOutsideTouchable(true);
            mPopup.setFocusable(true);
            mPopup.setBackgroundDrawable(new BitmapDrawable());
            mPopup.showAsDropDown(anchorView);
        }
    }

    /**
     * Follows the playback controls: when they show, the system bars, action bar and, for a
     * series, the static episode button show too; when they hide, these hide and an open release
     * popup is dismissed.
     */
    @Override
    public void onVisibilityChange(int visibility) {

        if (visibility == View.VISIBLE) {
            MenuHelper.showSystemUI(mPlayerView);
            mActionbar.show();
            if (mIsSeries) mBtnEpisodeStatic.setVisibility(View.VISIBLE);
        } else {
            MenuHelper.hideSystemUI(mPlayerView, mContext);
            mActionbar.hide();
            if (mPopup != null && mPopup.isShowing()) {
                mPopup.dismiss();
            }
            if (mIsSeries) mBtnEpisodeStatic.setVisibility(View.GONE);
        }
    }
    /**
     * Reports elapsed seconds for the product so playback can resume later. It uses the live
     * player position, or watchedDuration / 1000 when there is no player; a zero result posts
     * nothing. It re-posts itself every FOLLOWME_UPDATE_INTERVAL until the activity is finishing.
     */
    private Runnable setFollowmeTime = new Runnable() {
        @Override
        public void run() {
            long elapsedTime = 0;
            if (mPlayer != null && mPlayer.getPlayer() != null) {
                elapsedTime = mPlayer.getPlayer().getCurrentPosition() / 1000;
            } else {
                elapsedTime = (watchedDuration / 1000);
            }

            if (elapsedTime > 0) {
                Map<String, String> postParam = new HashMap<String, String>();
                postParam.put("productId", mProductId);
                postParam.put("elapsed", String.valueOf(elapsedTime));
                FollowMeHelper followMe = new FollowMeHelper();
                followMe.postFollowMeData(getApplicationContext(), postParam);
            }
            if (!((Activity) mContext).isFinishing())
                followmeHandler.postDelayed(setFollowmeTime, Global.FOLLOWME_UPDATE_INTERVAL);
        }
    };

    /**
     * The dialog cannot be cancelled, so the user must answer. "Evet" keeps the saved position.
     * "Hayır" zeroes it, so the seek at STATE_READY is skipped, and goes back to the start.
     */
    private void showFollowMeDialog() {
        // runOnUiThread runs at once when already on the UI thread, as from onCreate; the
        // finishing check skips the dialog for a closing activity.
        runOnUiThread(new Runnable() {
            public void run() {
                if (!((Activity) mContext).isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("Kaldığınız yerden izlemeye devam etmek istiyor musunuz?");
                    builder.setTitle("Bilgi");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // FOR EPISODE CHANGE - FOLLOW-ME KODU
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // FOR EPISODE CHANGE || RESPONSE NEGATIVE - FOLLOW ME KODU
                            watchedDuration = 0;
                            // The player may already be ready and at the saved position.
                            mPlayer.getPlayer().seekTo(0);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
    }

    /**
     * Handles session events sent as local broadcasts while the activity is started. Every message
     * stops playback first; the message extra must be present because equals is called on it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String message = intent.getStringExtra("DT-BROADCAST-MESSAGE");
            if (mPlayer != null)
                mPlayer.getPlayer().stop();

            // Login clears the stored user settings and cached data, sets the login state and
            // opens login on a cleared task; close only finishes this screen.
            if (message.equals("MULTILOGIN")) {
                new android.app.AlertDialog.Builder(mContext)
                        .setMessage(getString(R.string.alert_multilogin))
                        .setTitle(getResources().getString(R.string.str_info))
                        .setCancelable(false)
                        .setIcon(R.drawable.busy_wheel)
                        .setPositiveButton(getResources().getString(R.string.menu_login), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                SPreferencesHelper.removePreferences(mContext, SPreferencesHelper.SHARED_PREFS_USER_SETTINGS);
                                Global.clearDataExceptInit(mContext);
                                SPreferencesHelper.setLoginState(mContext, true);
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();

                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                finish();
                            }
                        }).show();
            }
            // Login here keeps user data and opens login above existing activities; the two flags
            // are distinct bits, so adding them equals OR-ing them.
            if (message.equals("CONNECTION-ERROR")) {
                new android.app.AlertDialog.Builder(mContext)
                        .setMessage(getString(R.string.alert_connectionerror_sessionchecker))
                        .setTitle(getResources().getString(R.string.str_info))
                        .setCancelable(false)
                        .setIcon(R.drawable.busy_wheel)
                        .setPositiveButton(getResources().getString(R.string.menu_login), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                finish();
                            }
                        }).show();
            }
            // A location error only stops playback again, with no dialog.
            if (message.equals("LOCATION-ERROR") && mPlayer != null) {
                mPlayer.getPlayer().stop();
            }
        }

    };

    /**
     * Shows a non-cancellable error with the code in its title; its only button finishes the
     * activity, so a playback error ends this screen.
     */
    private void showExoErrorDialog(int errorCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.alert_unknown_error);
        builder.setTitle("Hata - " + String.valueOf(errorCode));
        builder.setCancelable(false);
        builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
