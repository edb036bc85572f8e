package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

/**
 * Stand-in for the old IMA SDK's ImaSdkFactory (not served in the version the app calls).
 */
public class ImaSdkFactory {
    private static final ImaSdkFactory sInstance = new ImaSdkFactory();

    public static ImaSdkFactory getInstance() {
        return sInstance;
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public AdsLoader createAdsLoader(Context context) {
        return new AdsLoader();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }
}
