/*
 * Holds the settings a player reads before starting: content URI, host activity, proxy URL, token,
 * ticket and user agent. Each setter stores one value and returns this, so calls chain, and each
 * getter returns the stored value, which is null until set. Being abstract, it is used through
 * subclasses such as DigiturkPlayer, which reads these values during initialization.
 */
package com.ixrezo.mobil.digimultidrmlibrary;

import android.app.Activity;
import android.net.Uri;

public abstract class BasePlayer {
    private Uri contentUri;
    private Activity mActivity;
    private String mUserAgent;
    private String mToken;
    private String mTicket;
    private String mProxyUrl;

    public BasePlayer setContentUri(Uri uri) {
        contentUri = uri;
        return this;
    }

    public BasePlayer attachActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    public BasePlayer setProxyUrl(String proxyUrl) {
        mProxyUrl = proxyUrl;
        return this;
    }

    public BasePlayer setToken(String token) {
        mToken = token;
        return this;
    }

    public BasePlayer setTicket(String ticket) {
        mTicket = ticket;
        return this;
    }

    public BasePlayer setUserAgent(String ua) {
        mUserAgent = ua;
        return this;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public String getProxyUrl() {
        return mProxyUrl;
    }

    public String getTicket() {
        return mTicket;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public Activity getAttachedActivity() {
        return mActivity;
    }
}
