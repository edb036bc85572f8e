package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

/**
 * Stand-in for the old IMA SDK's AdsRequest (not served in the version the app calls).
 */
public class AdsRequest {
    String mAdTagUrl;
    AdDisplayContainer mAdDisplayContainer;
    ContentProgressProvider mContentProgressProvider;

    public void setAdTagUrl(String adTagUrl) {
        mAdTagUrl = adTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer container) {
        mAdDisplayContainer = container;
    }

    public void setContentProgressProvider(ContentProgressProvider provider) {
        mContentProgressProvider = provider;
    }
}
