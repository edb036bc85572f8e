package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the old IMA SDK's AdsManagerLoadedEvent (not served in the version the app calls).
 */
public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();
}
