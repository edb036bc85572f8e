package com.google.ads.interactivemedia.v3.api.player;

/**
 * Stand-in for the old IMA SDK's ContentProgressProvider (not served in the version the app calls).
 */
public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
