package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the old IMA SDK's AdsManager (not served in the version the app calls). The
 * AdsLoader stand-in loads no ads, so no AdsManager is ever handed out.
 */
public interface AdsManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void init();

    void start();

    void pause();

    void resume();

    void destroy();
}
