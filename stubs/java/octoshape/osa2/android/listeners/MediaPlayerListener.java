package octoshape.osa2.android.listeners;

/**
 * Stand-in for the Octoshape SDK's MediaPlayerListener (not served): the app reports playback start.
 */
public interface MediaPlayerListener {
    void onMediaPlaybackStarted();
}
