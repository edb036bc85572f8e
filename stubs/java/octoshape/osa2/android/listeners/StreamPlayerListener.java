/*
 * Callbacks through which a stream player hands back a playable URL and its seek mode.
 */
package octoshape.osa2.android.listeners;

/**
 * Stand-in for the Octoshape SDK's StreamPlayerListener (not served).
 */
public interface StreamPlayerListener {
    void gotUrl(String url, long seekOffset, MediaPlayerListener mpl);

    void gotNewOnDemandStreamDuration(long duration);

    void resolvedNativeSeek(boolean isLive, String playerId);

    void resolvedNoSeek(boolean isLive, String playerId);

    void resolvedOsaSeek(boolean isLive, long duration, String playerId);
}
