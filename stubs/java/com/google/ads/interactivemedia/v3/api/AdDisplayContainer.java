package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * Stand-in for the old IMA SDK's AdDisplayContainer (not served in the version the app calls):
 * the ad player and the view ads would show in. No ad ever plays here.
 */
public class AdDisplayContainer {
    VideoAdPlayer mPlayer;
    ViewGroup mAdContainer;

    public void setPlayer(VideoAdPlayer player) {
        mPlayer = player;
    }

    public void setAdContainer(ViewGroup container) {
        mAdContainer = container;
    }
}
