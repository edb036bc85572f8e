package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the old IMA SDK's AdEvent (not served in the version the app calls).
 */
public interface AdEvent {
    AdEventType getType();

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    enum AdEventType {
        LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED, COMPLETED
    }
}
