package octoshape.osa2.android;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import octoshape.osa2.listeners.OctoshapeSystemListener;

/**
 * Stand-in for the Octoshape SDK's OctoshapeSystem (not served). open() connects once: the
 * listener set at that time gets a new connection id on the main Looper. Stream players come from
 * createStreamPlayer.
 */
public class OctoshapeSystem {
    final Handler mHandler = new Handler(Looper.getMainLooper());
    String mPlayerId;
    private OctoshapeSystemListener mListener;
    private String mConnectionId;

    public void setOctoshapeSystemListener(OctoshapeSystemListener listener) {
        mListener = listener;
    }

    public void addPlayerNameAndVersion(String id, String name, String version) {
        mPlayerId = id;
    }

    public StreamPlayer createStreamPlayer(String link) {
        return new StreamPlayer(this, link);
    }

    public void open() {
        if (mConnectionId != null)
            return;
        mConnectionId = UUID.randomUUID().toString();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onConnect(mConnectionId);
            }
        });
    }
}
