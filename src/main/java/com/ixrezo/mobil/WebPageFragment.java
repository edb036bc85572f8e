/*
 * Embeds a JavaScript-enabled WebView that opens the address given to newInstance, adding the
 * signed-in user's token as a query parameter when one exists. The start address (mUrl) and the
 * latest navigated address (mLastRedirectedUrl) are saved with the instance state. The host uses
 * them through canGoBack and loadMainPage to decide between moving back within the site and
 * returning to its start page. Page scripts reach WebAppInterface as "Android", either to restart
 * MainActivity with fresh init data or to show a native alert. An address containing "uye-girisi"
 * clears the user data and opens LoginActivity.
 */
package com.ixrezo.mobil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixrezo.mobil.helpers.SPreferencesHelper;
import com.ixrezo.mobil.models.MenuHelper;
import com.ixrezo.mobil.models.UserData;
import com.ixrezo.mobil.utils.Global;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WebPageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WebPageFragment extends Fragment {
    /**
     * Start address including any appended token; canGoBack compares against it and loadMainPage
     * resets it.
     */
    String mUrl;
    String mLastRedirectedUrl;
    WebView mWwMain;
    String mUserToken;
    UserData mUserData;
    ProgressBar pbWebPage;
    Context mContext;

    public WebPageFragment() {
        // Required empty public constructor
    }

    public static WebPageFragment newInstance(String url) {
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString(Global.INTENT_EXTRA_REDIRECTION_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only on a first creation. After a restore, both addresses come from
        // the saved bundle in onCreateView.
        if (savedInstanceState==null) {
            if (getArguments() != null) {
                mUrl = getArguments().getString(Global.INTENT_EXTRA_REDIRECTION_URL);
                mLastRedirectedUrl=mUrl;
            }
        }

        mContext=getActivity();
        // The token is read again on every creation, so a restored fragment picks up the current
        // user's token for later loadMainPage calls.
        mUserData = Global.getUserData(mContext);
        if (mUserData != null) {
            mUserToken = mUserData.getToken();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_webpage, container, false);
        mWwMain = (WebView) view.findViewById(R.id.wv);
        pbWebPage = (ProgressBar) view.findViewById(R.id.pbWebPage);
        // Navigations are intercepted here so the last address can be tracked and a login address
        // can be redirected.
        mWwMain.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // SHOW WEBVIEW AND HIDE PROGRESS BAR
                view.setVisibility(View.VISIBLE);
                pbWebPage.setVisibility(View.GONE);
                super.onPageFinished(view,url);
            }
            @Override
            public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){
                super.onReceivedError(view,errorCode,description,failingUrl);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.contains("uye-girisi")){
                    redirectToLoginPage();
                }
                else {
                    // Stored before loading so that canGoBack and the saved state reflect the page
                    // now shown.
                    mLastRedirectedUrl = url;
                    view.loadUrl(url);
                }
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

        });
        // The bar stays visible until onPageFinished hides it.
        pbWebPage.setVisibility(View.VISIBLE);
        mWwMain.getSettings().setJavaScriptEnabled(true);
        mWwMain.addJavascriptInterface(new WebAppInterface(mContext), "Android");
        if(savedInstanceState==null) {
            // Adds the token only on a first creation. For example, "/account" with token "abc"
            // becomes "/account?token=abc"; with a blank token the address is loaded unchanged.
            if (!MenuHelper.IsNullOrWhiteSpace(mUserToken)) {
                mUrl = mUrl + "?token=" + mUserToken;
            }
            mWwMain.loadUrl(mUrl);
            mLastRedirectedUrl = mUrl;
        }else{
            // The restored page is the last one visited, not the start page; mUrl is kept so
            // canGoBack still compares against the start address.
            mUrl=savedInstanceState.getString("MainUrlStr");
            mLastRedirectedUrl=savedInstanceState.getString("LastRedirection");
            mWwMain.loadUrl(mLastRedirectedUrl);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("MainUrlStr", mUrl);
        outState.putString("LastRedirection", mLastRedirectedUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Compares only the paths, so query strings such as the appended token are ignored. For
     * example, start "/account?token=abc" and last "/account/orders" have different paths and give
     * true, while "/account?tab=2" gives false. A null or blank last address also gives false.
     */
    public boolean canGoBack(){
        if(!MenuHelper.IsNullOrWhiteSpace(mLastRedirectedUrl)) {
            Uri redirectUri = Uri.parse(mLastRedirectedUrl);
            Uri mainUri = Uri.parse(mUrl);
            if (redirectUri.getPath().equals(mainUri.getPath()))
                return false;
            else
                return true;
        }
        else
            return false;
    }

    /**
     * Makes initialUrl the start page again, with the token appended when there is one. Setting
     * both addresses to the same value makes canGoBack return false afterwards.
     */
    public void loadMainPage(String initialUrl){
        mUrl=initialUrl;
        if (!MenuHelper.IsNullOrWhiteSpace(mUserToken)) {
            mUrl = mUrl + "?token=" + mUserToken;
        }
        mLastRedirectedUrl=mUrl;
        mWwMain.loadUrl(mUrl);
    }

    public class WebAppInterface {
        Context context;

        public WebAppInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void onPageResult(String value) {
            // Any capitalization of "done" triggers refreshInit.
            if(value.toLowerCase().equals("done")){
                refreshInit();
            }
        }

        @JavascriptInterface
        public void showDialog(String message) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    public void redirectToLoginPage(){
        // The WebView callback can arrive after the fragment has been detached, so nothing is
        // cleared and no activity is started unless the fragment is still added. Unlike the
        // activity version, the host activity is not finished here.
        if(isAdded()&&mContext!=null) {
            SPreferencesHelper.removePreferences(mContext, SPreferencesHelper.SHARED_PREFS_USER_SETTINGS);
            Global.clearDataExceptInit(mContext);
            SPreferencesHelper.setLoginState(mContext, true);

            Intent i = new Intent(mContext, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    public void refreshInit() {
        // Init data is set to null before MainActivity is restarted with the category-screen
        // extra; CLEAR_TOP removes the activities above it.
        Global.setInitData(mContext, null);
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra(Global.INTENT_EXTRA_COMING_FROM_CATEGORY_SCREEN, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
