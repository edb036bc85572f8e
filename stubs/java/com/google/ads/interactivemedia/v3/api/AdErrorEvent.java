package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the old IMA SDK's AdErrorEvent (not served in the version the app calls).
 */
public interface AdErrorEvent {

    interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
