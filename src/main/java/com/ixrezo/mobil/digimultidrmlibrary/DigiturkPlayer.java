/*
 * Builds, runs and releases an ExoPlayer for one stream from the settings stored through
 * BasePlayer's setters. After those, the player view and an event listener are set, a caller runs
 * initiliazePlayer (or initializePlayerWithDefaults). That builds a DRM session manager whose key
 * requests carry ticket and token headers and whose replies pass through DigiMediaDrmCallback,
 * then a track selector, the player and a media source chosen by content type. releasePlayer saves
 * the window and position the next initialization resumes from. Track helpers flatten mapped track
 * info into DigiTrack lists and set overrides or disable renderers, and getExceptionType maps
 * errors to codes.
 */
package com.ixrezo.mobil.digimultidrmlibrary;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class DigiturkPlayer extends BasePlayer implements ExoPlayer.EventListener {
    public static final String LANGUAGE_TR = "tr";
    public static final String LANGUAGE_ENG = "en";

    /**
     * Shared by every instance; it feeds the adaptive video selection and every HTTP data source
     * built here, so measured download speed steers video quality.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Override factories for setOverride: the fixed one plays exactly the given track, and the
     * random one picks among the override's tracks, which gives the same result when there is one
     * track.
     */
    private static final TrackSelection.Factory FIXED_FACTORY = new FixedTrackSelection.Factory();
    private static final TrackSelection.Factory RANDOM_FACTORY = new RandomTrackSelection.Factory();

    private Handler mainHandler;
    private EventLogger eventLogger;
    private DataSource.Factory mediaDataSourceFactory;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * isTimelineStatic, playerWindow and playerPosition are written by releasePlayer and read by
     * the next initiliazePlayer; they start as false, 0 and 0, so a first initialization doesn't
     * seek.
     */
    private boolean isTimelineStatic;
    private TrackSelection.Factory videoTrackSelectionFactory;
    private DigiPlayerView digiPlayerView;
    private boolean autoPlay;
    private int playerWindow;
    private long playerPosition;
    private DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
    private MappingTrackSelector.SelectionOverride override;
    private Context mContext;
    /**
     * Scratch window reused for timeline lookups; initiliazePlayer creates it before the player,
     * so releasePlayer, which acts only when a player exists, always finds it set.
     */
    private Timeline.Window window;
    private DigiPlayerListeners.EventListener playerEventListener;

    public DigiturkPlayer() {
    }

    public static DigiturkPlayer createPlayerInstance() {
        return new DigiturkPlayer();
    }

    /**
     * Requires attachActivity, setContentUri and setPlayerView first. The activity becomes
     * mContext, which must be set before buildDataSourceFactory reads it, the URI picks both the
     * DRM scheme and the source type, and the view receives the player.
     */
    public void initiliazePlayer(Handler handler) {
        mContext = getAttachedActivity();
        mainHandler = handler;
        mediaDataSourceFactory = buildDataSourceFactory(BANDWIDTH_METER);

        try {
            window = new Timeline.Window();
            // Sent with every license request: the ticket under two header names and the token as
            // Authorization.
            Map<String, String> keyRequestProperties = new HashMap<>();
            keyRequestProperties.put("X-ErDRM-Message", getTicket());
            keyRequestProperties.put("X-CB-Ticket", getTicket());
            keyRequestProperties.put("Authorization", getToken());
            // The DRM scheme UUID comes from the stream type that Utils derives from the URI
            // string.
            String streamType = Utils.getTypeofStream(getContentUri().toString());
            UUID drmSchemaUUID = Utils.getDrmUuid(streamType);

            // The proxy URL serves as the license server URL for this manager.
            drmSessionManager = buildDrmSessionManager(drmSchemaUUID, mainHandler, BANDWIDTH_METER,
                    getUserAgent(), getProxyUrl(), keyRequestProperties);

            // Android 4.4.0 - 4.4.3: force the Widevine security level to L3
            if (android.os.Build.VERSION.RELEASE.contains("4.4.0") || android.os.Build.VERSION.RELEASE.contains("4.4.1") ||
                    android.os.Build.VERSION.RELEASE.contains("4.4.2") || android.os.Build.VERSION.RELEASE.contains("4.4.3"))
                ((DefaultDrmSessionManager) drmSessionManager).setPropertyString("securityLevel", "L3");
        } catch (UnsupportedDrmException e) {
            // On either exception drmSessionManager keeps its prior value, which is null on a
            // first call, giving a player built without DRM.
            e.printStackTrace();
        } catch (ParserException e) {
            e.printStackTrace();
        }

        // 0 is SimpleExoPlayer's EXTENSION_RENDERER_MODE_OFF, so only the built-in renderers are
        // used.
        int extensionRendererMode = 0;
        // Adaptive selection switches video tracks using the shared bandwidth meter's estimates.
        videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector, new DefaultLoadControl(),
                drmSessionManager, extensionRendererMode);


        player.addListener(this);
        // Created before buildMediaSource runs below, so the media sources report their load
        // events to this logger.
        eventLogger = new EventLogger(trackSelector);
        player.addListener(eventLogger);
        player.setAudioDebugListener(eventLogger);
        player.setVideoDebugListener(eventLogger);
        player.setMetadataOutput(eventLogger);

        digiPlayerView.setPlayer(player);
        // Resumes what releasePlayer saved. For example, a static, seekable window 0 released at
        // 42000 ms seeks to (0, 42000), while a static window whose position wasn't seekable holds
        // TIME_UNSET and seeks to its default position.
        if (isTimelineStatic) {
            if (playerPosition == C.TIME_UNSET) {
                player.seekToDefaultPosition(playerWindow);
            } else {
                player.seekTo(playerWindow, playerPosition);
            }
        }
        // Playback starts as soon as the source is ready.
        player.setPlayWhenReady(true);
        MediaSource mediaSource = null;

        MediaSource[] mediaSources = new MediaSource[]{
                buildMediaSource(getContentUri(), null)
        };

        // The array holds one source, so it is used directly; concatenation applies only when
        // there are several.
        mediaSource = mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);

        // Both reset flags are false after a static-window resume, so the seek above survives
        // prepare; otherwise position and state start fresh.
        player.prepare(mediaSource, !isTimelineStatic, !isTimelineStatic);
    }

    /**
     * Saves play state, window and position for the next initiliazePlayer. The position is kept
     * only for a non-empty timeline whose current window is seekable, and restored only when that
     * window is static (not a growing live window). A second call does nothing.
     */
    public void releasePlayer() {
        if (player != null) {
            autoPlay = player.getPlayWhenReady();
            playerWindow = player.getCurrentWindowIndex();
            playerPosition = C.TIME_UNSET;
            Timeline timeline = player.getCurrentTimeline();
            if (!timeline.isEmpty() && timeline.getWindow(playerWindow, window).isSeekable) {
                playerPosition = player.getCurrentPosition();
            }
            player.release();
            player = null;
            eventLogger = null;
            isTimelineStatic = !timeline.isEmpty() && !timeline.getWindow(playerWindow, window).isDynamic;
        }
    }

    public void setPlayerEventListener(DigiPlayerListeners.EventListener listener) {
        playerEventListener = listener;
    }


    /**
     * Preferences are applied after the player is prepared. Each setParameters starts from the
     * current parameters, so the second call keeps the text language set by the first;
     * defAudioText is the preferred text language.
     */
    public void initializePlayerWithDefaults(Handler handler, String defAudioLang, String defAudioText) {
        initiliazePlayer(handler);
        trackSelector.setParameters(trackSelector.getParameters().withPreferredTextLanguage(defAudioText));
        trackSelector.setParameters(trackSelector.getParameters().withPreferredAudioLanguage(defAudioLang));
    }

    /**
     * Picks the source class by Utils.inferContentType and passes the handler and logger so load
     * events reach eventLogger.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        int type = Utils.inferContentType(uri);
        MediaSource mediaSource = null;
        switch (type) {
            case C.TYPE_DASH:
                // DASH and SmoothStreaming load manifests through a newly built data source
                // factory and media chunks through the shared mediaDataSourceFactory.
                mediaSource = new DashMediaSource(uri, buildDataSourceFactory(BANDWIDTH_METER),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
                break;
            case C.TYPE_SS:
                mediaSource = new SsMediaSource(uri, buildDataSourceFactory(BANDWIDTH_METER), new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        mainHandler, eventLogger);
                break;
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, eventLogger);
                break;
            case C.TYPE_OTHER:
                mediaSource = new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(), mainHandler, eventLogger);
                break;
            default:
                // Any other content type ends initialization with this exception.
                throw new IllegalStateException("Unsupported type: " + type);
        }

        return mediaSource;
    }


    /**
     * Handles local and content URIs itself and sends network URIs to the HTTP factory; it reads
     * mContext and the user agent, so both must be set first.
     */
    private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(mContext, bandwidthMeter, buildHttpDataSourceFactory(getUserAgent(), bandwidthMeter));
    }


    public static HttpDataSource.Factory buildHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        // Standard connect and read timeouts; true lets redirects switch between HTTP and HTTPS.
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
    }


    /**
     * Returns null below API 18, where the player then runs without DRM; otherwise it returns a
     * DefaultDrmSessionManager, which the cast in initiliazePlayer relies on.
     */
    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(UUID uuid, Handler eventHandler, DefaultBandwidthMeter bandwidthMeter, String userAgent, String licenseUrl, Map<String, String> headers) throws UnsupportedDrmException {
        DrmSessionManager<FrameworkMediaCrypto> session = null;

        if (Util.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
            session = null;
        else {
            // HttpMediaDrmCallback posts key requests to licenseUrl with the given headers, and
            // DigiMediaDrmCallback unwraps JSON replies from it.
            HttpMediaDrmCallback httpDrmCallback = new HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory(userAgent, bandwidthMeter), headers);
            DigiMediaDrmCallback callback = new DigiMediaDrmCallback(httpDrmCallback);
            // No optional key parameters are passed; FrameworkMediaDrm.newInstance throws
            // UnsupportedDrmException when the device lacks the scheme.
            session = new DefaultDrmSessionManager<>(uuid, FrameworkMediaDrm.newInstance(uuid),
                    callback, null, eventHandler, eventLogger);
        }

        return session;
    }


    public void setPlayerView(DigiPlayerView playerview) {
        digiPlayerView = playerview;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Does nothing after releasePlayer until the next initialization.
     */
    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Call only after tracks are mapped. Returns the groups of the last renderer of the given
     * type, or an empty array if there is none.
     */
    public TrackGroupArray getTracksByType(int type) {
        TrackGroupArray tracks = new TrackGroupArray();
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        // Scans every renderer, and a later match overwrites an earlier one.
        for (int i = 0; i < info.length; i++) {
            TrackGroupArray trackGroups = info.getTrackGroups(i);
            // Renderers without groups are skipped, so they never replace an earlier match.
            if (trackGroups.length == 0)
                continue;

            // Reads from the player, so this needs a live player as well as mapped tracks.
            int trackType = player.getRendererType(i);

            switch (trackType) {
                case C.TRACK_TYPE_AUDIO:
                    if (type == C.TRACK_TYPE_AUDIO) {
                        tracks = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(i);
                    }
                    break;
                case C.TRACK_TYPE_VIDEO:
                    if (type == C.TRACK_TYPE_VIDEO) {
                        tracks = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(i);
                    }
                    break;
                case C.TRACK_TYPE_TEXT:
                    if (type == C.TRACK_TYPE_TEXT) {
                        tracks = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(i);
                    }
                    break;
            }
        }
        return tracks;
    }

    /**
     * Filters getAllTracks by track type; for example, C.TRACK_TYPE_AUDIO keeps only audio
     * entries, and the same preconditions as getAllTracks hold.
     */
    public List<DigiTrack> getAvailableStreamsBySourceType(int type) {
        List<DigiTrack> mAllStreams = getAllTracks();
        List<DigiTrack> mList = new ArrayList<>();

        if (mAllStreams != null)
            for (int i = 0; i < mAllStreams.size(); i++) {
                if (type == mAllStreams.get(i).getTrackType())
                    mList.add(mAllStreams.get(i));
            }

        return mList;
    }


    /**
     * Applies the same filter to a list the caller supplies, so a list fetched earlier can be
     * reused; a null list yields an empty one.
     */
    public static List<DigiTrack> getAvailableStreamsBySourceType(List<DigiTrack> mAllStreams, int type) {
        List<DigiTrack> mList = new ArrayList<>();

        if (mAllStreams != null)
            for (int i = 0; i < mAllStreams.size(); i++) {
                if (type == mAllStreams.get(i).getTrackType())
                    mList.add(mAllStreams.get(i));
            }

        return mList;
    }

    /**
     * Creates one DigiTrack per format, walking renderer, then group, then track. For example,
     * audio renderer 1 with two groups of one format each yields two entries: (1, group 0, index
     * 0) and (1, group 1, index 0). Needs a live player and mapped tracks.
     */
    public List<DigiTrack> getAllTracks() {
        List<DigiTrack> mAllStreams = new ArrayList<>();

        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        for (int j = 0; j < info.length; j++) {
            TrackGroupArray trackGroups = info.getTrackGroups(j);
            for (int x = 0; x < trackGroups.length; x++) {
                for (int y = 0; y < trackGroups.get(x).length; y++) {
                    DigiTrack mModel = new DigiTrack();
                    mModel.setRendererIndex(j);
                    mModel.setTrackType(player.getRendererType(j));
                    mModel.setGroupIndex(x);
                    mModel.setTrackGroup(trackGroups.get(x));
                    mModel.setFormat(trackGroups.get(x).getFormat(y));
                    // The id is random, not derived from the indices, so the same track gets a new
                    // id on each call.
                    mModel.setUniqueId(new Random().nextInt());
                    mModel.setIndex(y);
                    mAllStreams.add(mModel);
                }
            }
        }

        return mAllStreams;
    }

    /**
     * Enables the renderer, then applies the stored override to the given groups, or clears
     * overrides if none is stored.
     */
    private void changeSource(TrackGroupArray trackGroup, int rendererIndex, int trackIndex) {
        trackSelector.setRendererDisabled(rendererIndex, false);
        if (override != null) {
            trackSelector.setSelectionOverride(rendererIndex, trackGroup, override);
        } else {
            trackSelector.clearSelectionOverrides(rendererIndex);
        }
    }

    /**
     * Builds a fixed override from the track's group and index, replacing any override set
     * earlier, and re-enables the renderer in case disableSource turned it off.
     */
    public void changeContentSource(DigiTrack selected) {
        setOverride(selected.getGroupIndex(), selected.getIndex(), true);
        trackSelector.setRendererDisabled(selected.getRendererIndex(), false);

        if (override != null) {
            // The groups come from getTracksByType, which returns the last renderer of the track's
            // type, so they match the selected track's renderer when that renderer is the last one
            // of its type.
            trackSelector.setSelectionOverride(selected.getRendererIndex(), getTracksByType(selected.getTrackType()), override);
        } else {
            trackSelector.clearSelectionOverrides(selected.getRendererIndex());
        }
    }

    /**
     * Clearing overrides means a renderer enabled again later starts from the selector's default
     * choice unless changeContentSource sets a new override.
     */
    public void disableSource(int rendererIndex) {
        trackSelector.setRendererDisabled(rendererIndex, true);
        trackSelector.clearSelectionOverrides(rendererIndex);
    }

    /**
     * Disables each renderer that holds text tracks; a renderer with several text tracks is
     * disabled once per track.
     */
    public void disableText() {
        List<DigiTrack> mTracksText = getAvailableStreamsBySourceType(C.TRACK_TYPE_TEXT);
        for (DigiTrack tr : mTracksText
        ) {
            disableSource(tr.rendererIndex);
        }
    }

    /**
     * Only stores the override; it applies when changeContentSource or changeSource hands it to
     * the selector, and changeContentSource calls this itself with a fixed factory.
     */
    public void setOverride(int group, int trackId, boolean isFixedFactory) {
        if (isFixedFactory) {
            override = new MappingTrackSelector.SelectionOverride(FIXED_FACTORY, group, trackId);
        } else {
            override = new MappingTrackSelector.SelectionOverride(RANDOM_FACTORY, group, trackId);
        }
    }

    /**
     * Timeline, loading and discontinuity events are ignored here and never reach
     * playerEventListener.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    /**
     * Forwarded to playerEventListener, as are state changes and errors, so setPlayerEventListener
     * must be called before the player emits events.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        playerEventListener.onTracksChanged(trackGroups, trackSelections);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        playerEventListener.onPlayerStateChanged(playWhenReady, playbackState);

    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        playerEventListener.onPlayerError(e);
    }

    @Override
    public void onPositionDiscontinuity() {
    }


    /**
     * Codes are 900 for unclassified, 901 or 902 from the direct cause, and 903 to 908 from the
     * cause's cause, which overrides the first. Matching uses exact classes, so subclasses don't
     * match. For example, a DrmSessionException wrapping an UnsupportedDrmException gives 901,
     * then 904. With no cause at all, 900 is returned without logging.
     */
    public int getExceptionType(ExoPlaybackException e) {

        int errCode = 900;
        if (e.getCause() != null) {
            if (e.getCause().getClass().equals(DrmSession.DrmSessionException.class)) {
                errCode = 901;
            } else if (e.getCause().getClass().equals(HttpDataSource.InvalidResponseCodeException.class)) {
                errCode = 902;
            }

            // Exact-class checks keep InvalidResponseCodeException (907) apart from its parent
            // HttpDataSourceException (906).
            if (e.getCause().getCause() != null) {
                if (e.getCause().getCause().getClass().equals(ParserException.class)) {
                    errCode = 903;
                } else if (e.getCause().getCause().getClass().equals(UnsupportedDrmException.class)) {
                    errCode = 904;
                } else if (e.getCause().getCause().getClass().equals(MalformedURLException.class)) {
                    errCode = 905;
                } else if (e.getCause().getCause().getClass().equals(HttpDataSource.HttpDataSourceException.class)) {
                    errCode = 906;
                } else if (e.getCause().getCause().getClass().equals(HttpDataSource.InvalidResponseCodeException.class)) {
                    errCode = 907;
                } else if (e.getCause().getCause().getClass().equals(FileNotFoundException.class)) {
                    errCode = 908;
                }
            }

            // unclassified errors are reported to Crashlytics
            if(errCode == 900)
                Crashlytics.logException(e);
        }

        return errCode;
    }

}
