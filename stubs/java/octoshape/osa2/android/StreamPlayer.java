package octoshape.osa2.android;

import octoshape.osa2.ClientInfo;
import octoshape.osa2.Problem;
import octoshape.osa2.android.listeners.MediaPlayerListener;
import octoshape.osa2.android.listeners.StreamPlayerListener;
import octoshape.osa2.listeners.ProblemListener;
import octoshape.osa2.listeners.UMetaDataListener;

/**
 * Stand-in for the Octoshape SDK's StreamPlayer (not served). A play request hands the stream
 * link itself back as the playable URL (it decodes and relays nothing), after reporting a live
 * DVR window, and then sends the ticket's unique id as user metadata (the app's watermark). A
 * ticket whose hardexpire (Unix seconds) has passed gets an admin/auth/authexpired problem instead.
 */
public class StreamPlayer {
    /** The DVR window this stand-in reports behind live, in ms. */
    private static final long DVR_WINDOW_MS = 2 * 60 * 60 * 1000;
    private final OctoshapeSystem mSystem;
    private final String mLink;
    private ProblemListener mProblemListener;
    private UMetaDataListener mUMetaDataListener;
    private StreamPlayerListener mListener;
    private String mUnique;
    private long mHardExpire = Long.MAX_VALUE;

    StreamPlayer(OctoshapeSystem system, String link) {
        mSystem = system;
        mLink = link;
    }

    public void setProblemListener(ProblemListener listener) {
        mProblemListener = listener;
    }

    public void setUMetaDataListener(UMetaDataListener listener) {
        mUMetaDataListener = listener;
    }

    public void setListener(StreamPlayerListener listener) {
        mListener = listener;
    }

    /** ticket is "unique=U,hardexpire=H"; the hash is not checked here. */
    public void setAuthorization(String ticket, String hash) {
        for (String pair : ticket.split(",")) {
            if (pair.startsWith("unique="))
                mUnique = pair.substring(7);
            else if (pair.startsWith("hardexpire=") && pair.substring(11).matches("\\d+"))
                mHardExpire = Long.parseLong(pair.substring(11));
        }
    }

    public void requestPlay() {
        requestPlayLiveWithLatency(0);
    }

    public void requestPlayLiveWithLatency(final long latency) {
        mSystem.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() / 1000 > mHardExpire) {
                    mProblemListener.gotProblem(new Problem(0, "authexpired", "admin", "auth", "authexpired"));
                    return;
                }
                mListener.resolvedOsaSeek(true, DVR_WINDOW_MS, mSystem.mPlayerId);
                mListener.gotUrl(mLink, latency, new MediaPlayerListener() {
                    @Override
                    public void onMediaPlaybackStarted() {
                    }
                });
                if (mUnique != null)
                    mUMetaDataListener.gotUMetaData("umeta", "<umeta><parameter value=\"30\"/><parameter value=\"RANDOM\"/></umeta>", new ClientInfo(mUnique));
            }
        });
    }
}
