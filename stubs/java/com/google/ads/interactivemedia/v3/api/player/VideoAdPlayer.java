package com.google.ads.interactivemedia.v3.api.player;

/**
 * Stand-in for the old IMA SDK's VideoAdPlayer (not served in the version the app calls): the
 * app's ad player, with the callbacks it reports to (onEnded takes no argument in this API).
 */
public interface VideoAdPlayer {
    void loadAd(String url);

    void playAd();

    void stopAd();

    void pauseAd();

    void resumeAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getAdProgress();

    interface VideoAdPlayerCallback {
        void onResume();

        void onEnded();
    }
}
