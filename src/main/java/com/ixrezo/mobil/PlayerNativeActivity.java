/*
 * Plays one video stream full-screen with custom playback controls. onCreate reads the stream URL
 * and product data from the launching intent, wires the buttons, seek bar and episode list, and
 * starts GetContenFile, which resolves the final URL off the main thread and hands it to Play();
 * onPrepared then starts playback, optionally resumes at a saved percentage, and starts the
 * periodic seek-bar and follow-me runnables. The fields mPos, mDuration, mClickCount and mIsPaused
 * are shared scratch state between the seek bar listener, the skip buttons and those runnables,
 * all on the main thread. Choosing an episode requests a new release from the server and
 * relaunches this activity with the returned URL. Local broadcasts from the SessionChecker
 * service, which runs only between onStart and onStop, pause playback and may send the user to
 * login.
 */
package com.ixrezo.mobil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrezo.mobil.helpers.DeviceHelper;
import com.ixrezo.mobil.helpers.FollowMeHelper;
import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.helpers.SPreferencesHelper;
import com.ixrezo.mobil.models.FollowMeMarker;
import com.ixrezo.mobil.models.MenuHelper;
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.models.ReleaseData;
import com.ixrezo.mobil.models.ServiceError;
import com.ixrezo.mobil.utils.DigiPlayApp;
import com.ixrezo.mobil.utils.Enums;
import com.ixrezo.mobil.utils.Global;
import com.ixrezo.mobil.utils.HTTPConnection;
import com.ixrezo.mobil.views.DTCustomVideoView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PlayerNativeActivity extends AppCompatActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	ProgressDialog mProcessProgressBar;
	/**
	 * Handle of the URL-resolving task, kept so the progress dialog's cancel listener can cancel
	 * it.
	 */
	AsyncTask<String, String, String> GetContentFileTask;
	DTCustomVideoView mVideoView;
	MediaController mMediaController = null;
	String mContentUrl;
	String mMediaName;
	boolean mIsSeries = false;
	String mProductId;
    String mReleaseId;
    Product mProduct;

    private final String TAG = "PLAYER-NATIVE";
    Button mBtnPlay;
    Button mBtnForward;
    Button mBtnReplay;
    /**
     * True while playback is paused by this screen; playerPauseRestart toggles on it, and onResume
     * and onPause set it together with the play button icon.
     */
    boolean mIsPaused = false;
    /**
     * Codec type of the episode release picked last, sent as codecType in the release request.
     */
    int mCodecType;
    TextView mTvSeekbar;
    SeekBar mSeekBar;
    TextView mTvTime;
    /**
     * Duration and position in milliseconds as read from the video view; each reader refreshes
     * them before use, except that setFollowmeTime stores seconds in mPos.
     */
    int mDuration;
    int mPos;
    /**
     * Field initializers run while the activity is built on the main thread, so every handler here
     * posts to the main looper; each handler carries one kind of runnable, so removeCallbacks on
     * it cancels only that kind.
     */
    private final Handler handlerSeekbarUpdateCurrentPosition = new Handler(); //handler can be global.
    private final Handler handlerPlayerControlPanel = new Handler();
    private Handler followmeHandler = new Handler();
    private final Handler handlerForwardBackward = new Handler();

    ImageButton mBtnEpisode;
    ImageButton mBtnEpisodeStatic;
    RelativeLayout mLayoutEpisode;
    ListView mLVEpisode;
    LinearLayout mLayoutController;
    ListEpisodesAdapter mAdapterEpisodes;
    private List<Product> mListEpisodes;
    FrameLayout videoMain;
    Context mContext;

	ActionBar mActionbar;
    /**
     * Net number of pending 30-second skip taps: positive for forward, negative for back. Only
     * runnableForwardBackward resets it to 0, and only when it applies a seek.
     */
    private int mClickCount = 0;

    /**
     * Percent of the video already watched. A value above 0 from the intent triggers the resume
     * dialog and the seek in onPrepared; onPause recomputes it and the dialog's negative button
     * sets it to 0.
     */
    long watchingPercentage=0;

    private Tracker mGaTracker;

    private Handler analyticsHandler = new Handler();
    /**
     * Sends a Player/Play event and re-posts itself every 240000 ms (four minutes); removing
     * before posting keeps at most one copy pending.
     */
    private Runnable callAnalytics = new Runnable() {
        @Override
        public void run() {
            mGaTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Player")
                                    .setAction("Play")
                                    .setLabel("")
                                    .build()
            );
            analyticsHandler.removeCallbacks(callAnalytics);
			analyticsHandler.postDelayed(callAnalytics, 240000);
            Log.i(TAG, "GAV2 Event Sent");
        }
    };

    /**
     * The content URL extra is required; without it the activity finishes before any view or the
     * action bar is touched.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_native);

		mContext = this;

        DigiPlayApp application = (DigiPlayApp) mContext.getApplicationContext();
        mGaTracker = application.getTracker();

		Intent intent = getIntent();
        mContentUrl = intent.getStringExtra(Global.INTENT_EXTRA_TICKET_URL);
		mMediaName = intent.getStringExtra("com.ixrezo.dxmediaName");
		mIsSeries = intent.getBooleanExtra("isSeries", false);
		mProductId = intent.getStringExtra(Global.INTENT_EXTRA_PRODUCT_ID);
        mProduct = (Product)intent.getSerializableExtra(Global.INTENT_EXTRA_PRODUCT);
        mReleaseId = intent.getStringExtra(Global.INTENT_EXTRA_RELEASE_ID);
        watchingPercentage = intent.getLongExtra(Global.INTENT_EXTRA_WATCHED_PERCENTAGE, 0);
		if(mContentUrl == null)
		{
			finish();
			return;
		}

		mActionbar = getSupportActionBar();
		mActionbar.setHomeButtonEnabled(true);
		mActionbar.setDisplayShowHomeEnabled(true);
		mActionbar.setDisplayHomeAsUpEnabled(true);
		mActionbar.setTitle(mMediaName);

		mVideoView = (DTCustomVideoView) findViewById(R.id.videoView);
        // The custom view reports play and pause, which start or stop the one-second seek bar
        // updater and the follow-me reporter, so neither runs while paused from the view itself.
        mVideoView.setPlayPauseListener(new DTCustomVideoView.PlayPauseListener() {
            @Override
            public void onPlay() {
                handlerSeekbarUpdateCurrentPosition.postDelayed(runnableUpdateSeekBarPosition, 1000); //delay can be used as per need, using 1 sec here
                followmeHandler.postDelayed(setFollowmeTime, Global.FOLLOWME_UPDATE_INTERVAL);
            }

            @Override
            public void onPause() {
                handlerSeekbarUpdateCurrentPosition.removeCallbacks(runnableUpdateSeekBarPosition);
                followmeHandler.removeCallbacks(setFollowmeTime);
            }
        });

        videoMain = (FrameLayout) findViewById(R.id.native_player_main);

		mLayoutEpisode = (RelativeLayout) findViewById(R.id.rlGuide);
		mLayoutController = (LinearLayout) findViewById(R.id.llController);

		mLVEpisode = (ListView) findViewById(R.id.lstGuide);
        mBtnPlay = (Button) findViewById(R.id.btnPlay);
        mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerPauseRestart();
            }
        });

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
        mSeekBar=(SeekBar)findViewById(R.id.seekBarVideo);
        // A drag toggles play state at touch start and again at release, so a drag begun while
        // playing pauses during the drag and resumes afterward; while dragging only mPos and the
        // time label change, and the seek happens on release.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mVideoView.seekTo(mPos);
                String formattedTime = DateUtils.formatElapsedTime(mPos / 1000);
                mTvTime.setText(formattedTime);
                playerPauseRestart();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                playerPauseRestart();

            }

            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser) {
                if (fromUser)
                {
                    // Maps bar progress to milliseconds; with mDuration 600000, max 100 and
                    // progress 25 this gives 150000, shown as 02:30.
                    mPos = mDuration * progress / mSeekBar.getMax();
                    String formattedTime = DateUtils.formatElapsedTime(mPos / 1000);
                    mTvTime.setText(formattedTime);
                }

            }
        });

        mTvSeekbar = (TextView) findViewById(R.id.tvSeekbar);

		mBtnEpisode = (ImageButton) findViewById(R.id.btnGuide);
		mBtnEpisodeStatic = (ImageButton) findViewById(R.id.btnGuideStatic);
		// Non-series content hides both episode buttons and the panel. Series content wires both
		// buttons to the slide toggle and attaches the adapter only when Global.getEpisodes
		// returns a non-empty list.
		if(!mIsSeries)
		{
			mBtnEpisode.setVisibility(View.GONE);
            mBtnEpisodeStatic.setVisibility(View.GONE);
            mLayoutEpisode.setVisibility(View.GONE);
		}
		else
		{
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

            mListEpisodes = Global.getEpisodes();
            if(mListEpisodes != null && mListEpisodes.size() > 0)
            {
                mAdapterEpisodes = new ListEpisodesAdapter();
                mLVEpisode.setAdapter(mAdapterEpisodes);
            }
		}

        // Action bar and controls start hidden; a touch on the video brings them back through
        // showHidePlayerControls.
        mActionbar.hide();
        mLayoutController.setVisibility(View.GONE);
		// Playback starts only after this task resolves the URL and Play() sets it on the view,
		// which leads to onPrepared.
		GetContentFileTask = new GetContenFile().execute();

        if(watchingPercentage>0)
            showFollowMeDialog();

        // Schedules the first auto-hide of the control panel after
        // Global.PLAYER_CONTROLPANEL_TIMEOUT.
        handlerPlayerControlPanel.postDelayed(playerControlPanelHide, Global.PLAYER_CONTROLPANEL_TIMEOUT);
        // GAV2 ===>
        mGaTracker.setScreenName("/Player/VOD/"+ mProduct.getTitleRegional() + " - " + mProduct.getTitleOriginal());
        // Reports a screen view named from the product's regional and original titles, then starts
        // the four-minute play event cycle.
        mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());
        analyticsHandler.removeCallbacks(callAnalytics);
        analyticsHandler.postDelayed(callAnalytics, 240000);
        // <==== GAV2
    }

    @Override
    protected void onStart() {
        // Registers for "DT-BROADCAST-EVENTS" and starts SessionChecker; onStop undoes both, so
        // session messages reach this screen only while it is started.
        LocalBroadcastManager.getInstance(this).registerReceiver((mMessageReceiver),
                new IntentFilter("DT-BROADCAST-EVENTS")
        );
        Intent i = new Intent(mContext, SessionChecker.class);
        startService(i);

        super.onStart();
    }

    @Override
    protected void onStop() {
        // GAV2 ===>
        if(null!=analyticsHandler){
            analyticsHandler.removeCallbacks(callAnalytics);
        }
        // <=== GAV2
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        Intent i = new Intent(mContext, SessionChecker.class);
        stopService(i);

        super.onStop();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu items.
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_release) {
            // The release action is consumed with no effect; the home arrow closes the player.
            return true;
        }
        else if(id == android.R.id.home)
        {
        	finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onDestroy() {

        // Cancels the seek bar updater, the auto-hide and the analytics cycle so none of them
        // touches views after destruction.
        handlerSeekbarUpdateCurrentPosition.removeCallbacks(runnableUpdateSeekBarPosition);
        handlerPlayerControlPanel.removeCallbacks(playerControlPanelHide);
        if(null!=analyticsHandler){
            analyticsHandler.removeCallbacks(callAnalytics);
        }

		if (mVideoView != null)
		{
		}
		super.onDestroy();
	}

    @Override
    protected void onResume() {
        // Starts the video on every resume, including the first one after onCreate, and shows the
        // pause icon.
        if (mVideoView != null)
        {
            mVideoView.start();
            mBtnPlay.setBackgroundResource(R.mipmap.ic_pause_36dp);
            mIsPaused = false;
        }
        super.onResume();
    }

    @Override
	protected void onPause() {
        Log.i(TAG,"On Pause");
		if (mVideoView != null)
		{
		    // Re-posts setFollowmeTime with no delay so the current position is reported once more
		    // before pausing.
		    followmeHandler.removeCallbacks(setFollowmeTime);
            followmeHandler.postDelayed(setFollowmeTime, 0);
            mIsPaused = true;
            mBtnPlay.setBackgroundResource(R.mipmap.ic_play_arrow_36dp);
            // Stores progress as a whole percent; 90000 ms of 600000 gives 15. This runs before
            // pause() while the position is still current.
            watchingPercentage = mVideoView.getCurrentPosition()*100/mVideoView.getDuration();
            mVideoView.pause();
		}
		
		super.onPause();
	}

    /**
     * Each tap cancels the pending seek, adds one step and reschedules the seek one second later,
     * so rapid taps add up into a single seek applied one second after the last tap.
     */
    public void forward30Seconds()
    {
        handlerForwardBackward.removeCallbacks(runnableForwardBackward);
        mClickCount++;
        mTvSeekbar.setVisibility(View.VISIBLE);
        mTvSeekbar.setText(Html.fromHtml(calculateSeekedTime()));

        handlerForwardBackward.postDelayed(runnableForwardBackward, 1000);


    }
    public void backward30Seconds()
    {
        handlerForwardBackward.removeCallbacks(runnableForwardBackward);
        mClickCount--;
        mTvSeekbar.setVisibility(View.VISIBLE);
        mTvSeekbar.setText(Html.fromHtml(calculateSeekedTime()));

        handlerForwardBackward.postDelayed(runnableForwardBackward, 1000);
    }
    /**
     * Reads the live position and duration, undoes the latest step when the target would fall at
     * or before 0 or at or past the end, and returns HTML with the bold signed offset over the
     * small target time. Example: position 100000 ms with mClickCount 3 gives 90 seconds, shown as
     * "+1d 30s" over 03:10.
     */
    public String calculateSeekedTime()
    {
        mPos = mVideoView.getCurrentPosition();
        mDuration = mVideoView.getDuration();

        // Only one step is undone per call, which matches the one step each tap adds.
        if(mPos + (mClickCount * 30000)<=0)
        {
            mClickCount++;
        }

        if(mPos + (mClickCount * 30000)>=mVideoView.getDuration())
        {
            mClickCount--;
        }

        String str = "";

        // The offset is formatted from the absolute tap count; the sign is added afterwards.
        int count;
        if(mClickCount< 0)
        {
            count = mClickCount * (-1);
        }
        else
        {
            count = mClickCount;
        }
        int totalSec = 30 * count;
        int hours = totalSec / 3600;
        int minutes = (totalSec % 3600) / 60;
        int seconds = totalSec % 60;

        // Hours and minutes get single-letter suffixes; minutes are printed whenever hours are,
        // even when zero.
        if(hours>0)
            str += String.valueOf(hours) + "s ";

        if(minutes >0 || hours>0)
            str += String.valueOf(minutes) + "d ";

        if(seconds>0)
            str += String.valueOf(seconds) + "s";

        if(mClickCount>0)
            str = "+" + str;
        else {
            str = "-" + str;
        }

        // mPos is moved to the target only for the label; runnableForwardBackward recomputes the
        // target from the live position before seeking.
        mPos += mClickCount * 30000;
        String formattedTime = DateUtils.formatElapsedTime(mPos / 1000);
        return "<strong>" + str + "</strong><br/><small>" + formattedTime + "</small>";
    }

    /**
     * Toggles on mIsPaused rather than the view's own state, keeping the button icon in step with
     * the flag.
     */
    private void playerPauseRestart(){

        if (mVideoView != null)
        {
            if(!mIsPaused){
                mVideoView.pause();
                mBtnPlay.setBackgroundResource(R.mipmap.ic_play_arrow_36dp);
                mIsPaused = true;
            }

            else if(mIsPaused){
                mVideoView.start();
                mBtnPlay.setBackgroundResource(R.mipmap.ic_pause_36dp);
                mIsPaused = false;
            }

        }
    }

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();

        // Resumes at the saved percent; duration is integer-divided by 100 first, so 600000 ms at
        // 15 percent gives 6000 * 15 = 90000 ms.
        if(watchingPercentage>0){
            int seekTime = (int)((mVideoView.getDuration()/100)*watchingPercentage);
            mVideoView.seekTo(seekTime);
        }

        handlerSeekbarUpdateCurrentPosition.postDelayed(runnableUpdateSeekBarPosition, 1000); //delay can be used as per need, using 1 sec here
        // Removing before posting stops a second follow-me cycle from starting if one is already
        // pending.
        followmeHandler.removeCallbacks(setFollowmeTime);
        followmeHandler.postDelayed(setFollowmeTime, Global.FOLLOWME_UPDATE_INTERVAL);

        adjustVideoScreen();

        // On API levels above 10 the system bars are dimmed with the low-profile flag while the
        // video plays.
        if (DeviceHelper.getAndroidVersion() > Build.VERSION_CODES.GINGERBREAD_MR1) {
            videoMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            if(DeviceHelper.getAndroidVersion()>Build.VERSION_CODES.HONEYCOMB_MR2){
                videoMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }

        }
	}

    /**
     * Called from onPrepared: landscape drops the force-not-fullscreen flag and sets full screen,
     * portrait does the reverse.
     */
    public void adjustVideoScreen(){
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The player closes itself when the video ends.
		finish();
	}

	private void Play()
	{
		// Listeners are set before the path so onPrepared and onCompletion reach this activity for
		// this stream.
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mMediaController =  new MediaController(this);
		mVideoView.setVideoPath(mContentUrl);
		mMediaController.bringToFront();

		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				showHidePlayerControls();
				// Returning false leaves the touch to the video view after toggling the controls.
				return false;
			}
		});
	}

	/**
	 * Toggles the episode panel based on the list's visibility. Opening makes the views visible
	 * before the slide-in and hides the static button when it starts; closing hides them only when
	 * the slide-out ends, so they stay visible while animating.
	 */
	private void animateGuideLayout()
	{
		if(mLVEpisode.getVisibility() != View.VISIBLE)
		{
			mLVEpisode.setVisibility(View.VISIBLE);
            mLayoutEpisode.setVisibility(View.VISIBLE);
			Animation animGuide = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
			animGuide.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					mBtnEpisodeStatic.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			mLayoutEpisode.startAnimation(animGuide);
		}
		else
		{
			Animation animGuide = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
			animGuide.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mLVEpisode.setVisibility(View.GONE);
                    mLayoutEpisode.setVisibility(View.GONE);
                    mBtnEpisodeStatic.setVisibility(View.VISIBLE);
				}
			});
			mLayoutEpisode.startAnimation(animGuide);
		}
		
	}

    /**
     * Reads the shared mListEpisodes at each call, so a null list shows no rows.
     */
    private class ListEpisodesAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return mListEpisodes == null ? 0 : mListEpisodes.size();
        }

        @Override
        public Object getItem(int position) {
            return mListEpisodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row IDs come from parsing the episode ID string as a decimal long; Long.parseLong
            // throws NumberFormatException otherwise.
            return Long.parseLong(mListEpisodes.get(position).getID());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderEpisode viewHolder;
            // Recycled rows reuse their holder from the view tag instead of looking the child
            // views up again.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.list_item_episode_player_screen, null);
                viewHolder = new ViewHolderEpisode();

                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                viewHolder.btn1 = (Button) convertView.findViewById(R.id.btn1);
                viewHolder.btn2 = (Button) convertView.findViewById(R.id.btn2);
                viewHolder.btn3 = (Button) convertView.findViewById(R.id.btn3);
                viewHolder.pbContinue = (ProgressBar) convertView.findViewById(R.id.pbContinue);
                viewHolder.llButton = (LinearLayout) convertView.findViewById(R.id.llButtons);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderEpisode) convertView.getTag();
            }

            Product episodeData = null;
            try
            {
                episodeData = mListEpisodes.get(position);
            }
            catch(Exception e)
            {
                if(Global.mDebugMode)
                    Log.e("Episode", "Bölüm yüklenemedi");
            }
            viewHolder.tvTitle.setText(episodeData.getTitleOriginal());

            FollowMeMarker followMeMarker = episodeData.getFollowMeMarker();
            if(null!=followMeMarker && followMeMarker.getMarkedTimeInSeconds()>0){
                // Continue bar shows the marked time as a percent of total duration; 300 of 1200
                // seconds gives 25.
                viewHolder.pbContinue.setProgress((followMeMarker.getMarkedTimeInSeconds()* 100 / followMeMarker.getTotalDuration()));
            }
            else
                viewHolder.pbContinue.setProgress(0);

            // All three buttons are hidden first because a recycled row may still show buttons
            // from another episode.
            viewHolder.btn1.setVisibility(View.GONE);
            viewHolder.btn2.setVisibility(View.GONE);
            viewHolder.btn3.setVisibility(View.GONE);

            // One button shows the first, two show the first two, and three or more show exactly
            // the first three. Each visible button carries product ID, button ID, codec type and
            // row index as tags for mOnClickListenerPlayButton.
            if(episodeData.getButtons() != null && episodeData.getButtons().size() > 0)
            {
                int buttonCount = episodeData.getButtons().size();
                viewHolder.btn1.setVisibility(View.VISIBLE);
                viewHolder.btn1.setText(episodeData.getButtons().get(0).getText());
                viewHolder.btn1.setTag(R.id.productId, episodeData.getID());
                viewHolder.btn1.setTag(R.id.buttonId, episodeData.getButtons().get(0).getID());
                viewHolder.btn1.setTag(R.id.codecType, episodeData.getButtons().get(0).getCodecType());
                viewHolder.btn1.setTag(R.id.listIndex, position);
                viewHolder.btn1.setOnClickListener(mOnClickListenerPlayButton);

                if(buttonCount >= 3)
                {
                    viewHolder.btn2.setVisibility(View.VISIBLE);
                    viewHolder.btn2.setText(episodeData.getButtons().get(1).getText());
                    viewHolder.btn2.setTag(R.id.productId, episodeData.getID());
                    viewHolder.btn2.setTag(R.id.buttonId, episodeData.getButtons().get(1).getID());
                    viewHolder.btn2.setTag(R.id.codecType, episodeData.getButtons().get(1).getCodecType());
                    viewHolder.btn2.setTag(R.id.listIndex, position);
                    viewHolder.btn2.setOnClickListener(mOnClickListenerPlayButton);

                    viewHolder.btn3.setVisibility(View.VISIBLE);
                    viewHolder.btn3.setText(episodeData.getButtons().get(2).getText());
                    viewHolder.btn3.setTag(R.id.productId, episodeData.getID());
                    viewHolder.btn3.setTag(R.id.buttonId, episodeData.getButtons().get(2).getID());
                    viewHolder.btn3.setTag(R.id.codecType, episodeData.getButtons().get(2).getCodecType());
                    viewHolder.btn3.setTag(R.id.listIndex, position);
                    viewHolder.btn3.setOnClickListener(mOnClickListenerPlayButton);
                }
                else if(buttonCount == 2)
                {
                    viewHolder.btn2.setVisibility(View.VISIBLE);
                    viewHolder.btn2.setText(episodeData.getButtons().get(1).getText());
                    viewHolder.btn2.setTag(R.id.productId, episodeData.getID());
                    viewHolder.btn2.setTag(R.id.buttonId, episodeData.getButtons().get(1).getID());
                    viewHolder.btn2.setTag(R.id.codecType, episodeData.getButtons().get(1).getCodecType());
                    viewHolder.btn2.setTag(R.id.listIndex, position);
                    viewHolder.btn2.setOnClickListener(mOnClickListenerPlayButton);
                }
            }
            // Rows render collapsed, with the button row hidden and the continue bar shown; a
            // title click expands them.
            viewHolder.llButton.setVisibility(View.GONE);
            viewHolder.pbContinue.setVisibility(View.VISIBLE);

            viewHolder.tvTitle.setOnClickListener(onEpisodeItemHeaderClick);

            return convertView;
        }
    }

    /**
     * Finds the continue bar in the title's parent and the button row in the grandparent, so it
     * depends on that nesting in the row layout, then swaps which of the two is visible.
     */
    public final View.OnClickListener onEpisodeItemHeaderClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View parentRow = (View) v.getParent();
            View parent = (View)parentRow.getParent();
            final View pbContinue =  parentRow.findViewById(R.id.pbContinue);
            final View llButtons = parent.findViewById(R.id.llButtons);

            if(llButtons.getVisibility() == View.VISIBLE)
            {
                llButtons.setVisibility(View.GONE);
                pbContinue.setVisibility(View.VISIBLE);
            }
            else
            {
                llButtons.setVisibility(View.VISIBLE);
                pbContinue.setVisibility(View.INVISIBLE);
            }
        }
    };

    final View.OnClickListener mOnClickListenerPlayButton = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            try
            {
                // The tags set in getView carry everything needed to request the release.
                final String productID = v.getTag(R.id.productId).toString();
                final String buttonId =  v.getTag(R.id.buttonId).toString();
                final int codecType = (int)v.getTag(R.id.codecType);

                int listIndex = (int) v.getTag(R.id.listIndex);
                // mProduct becomes the chosen episode so bindVodUrl passes its title and data to
                // the new player.
                mProduct = mListEpisodes.get(listIndex);

                episodeButtonClick(null, productID, buttonId, codecType);

            }
            catch(Exception exc)
            {
            }
        }
    };

	/**
	 * Stops the seek bar, follow-me and analytics cycles, closes the episode panel if it is open,
	 * stores the chosen IDs and codec, and requests the release only when both IDs are non-null.
	 */
	public void episodeButtonClick(String categoryId, String productId, String buttonId, int codecType)
	{
        handlerSeekbarUpdateCurrentPosition.removeCallbacks(runnableUpdateSeekBarPosition);
        followmeHandler.removeCallbacks(setFollowmeTime);
        if(null!=analyticsHandler){
            analyticsHandler.removeCallbacks(callAnalytics);
        }
        if(mLVEpisode.getVisibility() == View.VISIBLE)
			animateGuideLayout();

        mProductId = productId;
        mReleaseId = buttonId;
        mCodecType = codecType;
        if(mProductId !=null && mReleaseId !=null){
            getVodTicket();
        }
	}

    /**
     * Posts entityId, releaseId and codecType as JSON to Global.URL_GET_RELEASE; the response
     * reaches networkRequestListener, and any exception while building the request is caught with
     * no further effect.
     */
    private void getVodTicket(){
        try
        {
            //Making request
            Map<String, String> postParam = new HashMap<String, String>();
            postParam.put("entityId", mProductId);
            postParam.put("releaseId", mReleaseId);
            postParam.put("codecType", String.valueOf(mCodecType));

            NetworkHelper requestHelper = new NetworkHelper();
            requestHelper.requestJsonPost(Global.URL_GET_RELEASE, new JSONObject(postParam), networkRequestListener);

        }
        catch(Exception exc)
        {

        }
    }

    private final NetworkRequestListener networkRequestListener = new NetworkRequestListener() {
        @Override
        public void onServerError(ServiceError serviceError) {

        }

        @Override
        public void onCompleted(String response) {
            // A successful response is handed straight to bindVodUrl.
            bindVodUrl(response);

        }
    };

    /**
     * Parses the response with Gson and acts only when its codec type matches the HLS code from
     * Enums.CodecType. It then starts a new player with the returned URL and data and finishes
     * this one. No watched-percentage extra is passed, so the new player reads 0 and shows no
     * resume dialog. Parse errors are only printed.
     */
    private void bindVodUrl(String jsonResponse){
        try{
            Gson gson = new Gson();
            ReleaseData releaseData = gson.fromJson(jsonResponse, ReleaseData.class);

            if(releaseData.getCodecType()== Enums.CodecType.ErStreamHls.getCode()) {
                Intent intent = new Intent(getApplicationContext(), PlayerNativeActivity.class);
                intent.putExtra(Global.INTENT_EXTRA_TICKET_URL, releaseData.getUrl());
                intent.putExtra("com.ixrezo.dxcastupticket", releaseData.getDxCustomData());
                intent.putExtra("com.ixrezo.dxmediaName", mProduct.getTitleOriginal());
                intent.putExtra(Global.INTENT_EXTRA_PRODUCT_ID, mProductId);
                intent.putExtra("isSeries", mIsSeries);
                intent.putExtra(Global.INTENT_EXTRA_PRODUCT, mProduct);
                intent.putExtra(Global.INTENT_EXTRA_RELEASE_ID, releaseData.getReleaseID());
                startActivity(intent);
                finish();

            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Shows a blocking progress dialog while the content URL is resolved to its redirect target in
	 * the background. Cancelling the dialog cancels the task and closes the player; a cancelled
	 * task does not reach onPostExecute under AsyncTask rules.
	 */
	private class GetContenFile extends AsyncTask<String, String, String> {
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage("Video hazırlanıyor, lütfen bekleyiniz...");
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					GetContentFileTask.cancel(true);
					finish();
				}
			});
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {

			mProgressDialog.dismiss();

			// A result containing "ERR:" only dismisses the dialog; nothing plays and the activity
			// stays open.
			if (!result.contains("ERR:")) {
				mContentUrl = result;
				Play();
				super.onPostExecute(result);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			HTTPConnection connection = new HTTPConnection();
			return connection.getRedirectionUrl(mContext, mContentUrl);
		}
	}
	
	/**
	 * Cached child views of one episode row, stored in the row's tag.
	 */
	static class ViewHolderEpisode {
		TextView tvTitle;
		Button btn1;
		Button btn2;
		Button btn3;
        LinearLayout llButton;
        ProgressBar pbContinue;
	}

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("DT-BROADCAST-MESSAGE");
            // Every message pauses the video first, whatever its type.
            if(null!=mVideoView){
                mVideoView.pause();
            }
            if(message.equals("MULTILOGIN")){
                new AlertDialog.Builder(mContext)
                        .setMessage(getString(R.string.alert_multilogin))
                        .setTitle(getResources().getString(R.string.str_info))
                        .setCancelable(false)
                        .setIcon(R.drawable.busy_wheel)
                        .setPositiveButton(getResources().getString(
                                R.string.menu_login),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        // Clears the user settings preferences and global data
                                        // except initialization before opening login.
                                        SPreferencesHelper.removePreferences(mContext, SPreferencesHelper.SHARED_PREFS_USER_SETTINGS);
                                        Global.clearDataExceptInit(mContext);
                                        SPreferencesHelper.setLoginState(mContext, true);

                                        Intent i = new Intent(mContext, LoginActivity.class);
                                        // The cleared task keeps back navigation from returning to
                                        // the player.
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                        finish();
                                    }
                                }).setNegativeButton(getResources().getString(R.string.btn_close),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).show();
            }
            if(message.equals("CONNECTION-ERROR")){
                new AlertDialog.Builder(mContext)
                        .setMessage(getString(R.string.alert_connectionerror_sessionchecker))
                        .setTitle(getResources().getString(R.string.str_info))
                        .setCancelable(false)
                        .setIcon(R.drawable.busy_wheel)
                        .setPositiveButton(getResources().getString(
                                R.string.menu_login),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        Intent i = new Intent(mContext, LoginActivity.class);
                                        // Unlike the multi-login case, no stored user data is
                                        // cleared here.
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                        finish();
                                    }
                                }).setNegativeButton(getResources().getString(R.string.btn_close),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).show();
            }
            // Location errors only pause the video, with no dialog.
            if(message.equals("LOCATION-ERROR")){
                if(null!=mVideoView){
                    mVideoView.pause();
                }
            }
        }
    };

    /**
     * Only INVISIBLE, the state playerControlPanelHide sets, counts as hidden and leads to
     * showing; any other visibility posts the hide instead.
     */
    private void showHidePlayerControls(){

        if(mLayoutController.getVisibility() == View.INVISIBLE) {
            mActionbar.show();
            MenuHelper.showSystemUI(mVideoView);
            mLayoutController.setVisibility(View.VISIBLE);
            if(mIsSeries){
                mBtnEpisodeStatic.setVisibility(View.VISIBLE);
            }

            mLayoutController.requestLayout();
            if(mIsSeries){
                mBtnEpisodeStatic.requestLayout();
            }
            // Each show restarts the auto-hide countdown.
            handlerPlayerControlPanel.removeCallbacks(playerControlPanelHide);
            handlerPlayerControlPanel.postDelayed(playerControlPanelHide, Global.PLAYER_CONTROLPANEL_TIMEOUT);

        }
        else {
            handlerPlayerControlPanel.post(playerControlPanelHide);
        }
    }

    /**
     * Reads the live position, stores it in seconds in mPos (95500 ms gives 95), posts productId
     * and elapsed through FollowMeHelper when the position is above 0, and re-posts itself every
     * Global.FOLLOWME_UPDATE_INTERVAL.
     */
    private Runnable setFollowmeTime = new Runnable() {
        @Override
        public void run() {

            long pos = mVideoView.getCurrentPosition();
            mPos = (int) pos / 1000;
            if (pos > 0) {
                Map<String, String> postParam = new HashMap<String, String>();
                postParam.put("productId", mProductId);
                postParam.put("elapsed", String.valueOf(mPos)); // elapsed in seconds

                FollowMeHelper followMe = new FollowMeHelper();
                followMe.postFollowMeData(getApplicationContext(), postParam);

            }

            followmeHandler.postDelayed(setFollowmeTime, Global.FOLLOWME_UPDATE_INTERVAL);
        }
    };

    /**
     * Applies the accumulated taps one second after the last one. It hides the overlay, recomputes
     * the target from the live position, and seeks only when the target is strictly between 0 and
     * the duration, resetting mClickCount then; otherwise the count is kept.
     */
    Runnable runnableForwardBackward = new Runnable() {
        @Override
        public void run() {
            mTvSeekbar.setVisibility(View.GONE);
            mPos = mVideoView.getCurrentPosition();
            mDuration = mVideoView.getDuration();

            int seekValue = mPos + (mClickCount * 30000);
            if (seekValue < mDuration && seekValue > 0) {
                mPos += (mClickCount * 30000);
                mClickCount = 0;
                mVideoView.seekTo(mPos);
                // The long cast keeps mPos times the bar maximum from overflowing int; 190000 ms
                // of 600000 with max 100 gives progress 31.
                long mSeekbarCurrent = (long) mPos * mSeekBar.getMax() / mDuration;
                mSeekBar.setProgress((int) mSeekbarCurrent);
                String formattedTime = DateUtils.formatElapsedTime(mPos / 1000);
                mTvTime.setText(formattedTime);

            }

        }
    };

    /**
     * Runs every second while playing. runOnUiThread runs the body at once because this handler is
     * already on the main thread. Progress is a percent computed as position divided by one
     * hundredth of the duration; 150000 of 600000 gives 25. It re-posts itself whether or not the
     * duration is known.
     */
    private Runnable runnableUpdateSeekBarPosition = new Runnable() {
        @Override
        public void run() {


            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mPos = mVideoView.getCurrentPosition();
                    mDuration = mVideoView.getDuration();
                    if(mDuration>0)
                    {
                        mSeekBar.setProgress(mPos / (mDuration / 100));
                        String formattedTime = DateUtils.formatElapsedTime(mPos / 1000);
                        mTvTime.setText(formattedTime);
                    }
                }
            });
            handlerSeekbarUpdateCurrentPosition.postDelayed(this, 1000);
        }
    };

    /**
     * Asks whether to resume from the saved point; the dialog is skipped if the activity is
     * finishing. Yes keeps watchingPercentage for onPrepared and No sets it to 0, so the choice
     * matters only if it is made before onPrepared reads the value.
     */
    private void showFollowMeDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!((Activity) mContext).isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
                    builder.setMessage("Kaldığınız yerden izlemeye devam etmek istiyor musunuz?");
                    builder.setTitle("Bilgi");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            watchingPercentage = 0;
                        }
                    });
                    builder.create().show();
                }
            }
        });
    }

    /**
     * Hides the system bars, the control panel, the static episode button and the action bar;
     * INVISIBLE is used so showHidePlayerControls recognizes the hidden state.
     */
    private Runnable playerControlPanelHide = new Runnable() {
        @Override
        @SuppressLint("NewApi")
        public void run() {
            Log.i(TAG,"Player Control Panel Hide");
            MenuHelper.hideSystemUI(mVideoView, mContext);
            mLayoutController.setVisibility(View.INVISIBLE);
            if(mIsSeries){
                mBtnEpisodeStatic.setVisibility(View.INVISIBLE);
            }
            mActionbar.hide();
        }
    };
}
