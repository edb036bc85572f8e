/*
 * Opens an address taken from the launching intent in a JavaScript-enabled WebView and reports a
 * screen view to the analytics tracker. Every navigation is recorded in mLastRedirectedUrl, which
 * is saved with the instance state and reloaded when the activity is recreated. Navigating to an
 * address that contains "uye-girisi", or the page calling Android.onPageResult("done"), clears the
 * stored user data and opens LoginActivity. Back and Up go to IntroActivity instead of returning
 * through the page history.
 */
package com.ixrezo.mobil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrezo.mobil.helpers.SPreferencesHelper;
import com.ixrezo.mobil.models.UserData;
import com.ixrezo.mobil.utils.DigiPlayApp;
import com.ixrezo.mobil.utils.Global;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebPageActivity extends AppCompatActivity {
    String mUrl;
    WebView mWwMain;
    String mUserToken;
    UserData mUserData;
    private Tracker mGaTracker;
    ProgressDialog pd;
    Context mContext;
    /**
     * Most recent address the WebView was sent to; saved in onSaveInstanceState so a recreated
     * activity resumes on that page rather than the first one.
     */
    String mLastRedirectedUrl;
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        mWwMain = (WebView) findViewById(R.id.wv);
        mContext=this;

        // Obtain the shared Tracker instance.
        DigiPlayApp application = (DigiPlayApp) mContext.getApplicationContext();
        mGaTracker = application.getTracker();
        // Reports the screen view under this fixed name each time the activity is created,
        // including after a restore.
        mGaTracker.setScreenName("/ResetPass");
        mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mToolbar = (Toolbar)findViewById(R.id.tbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        if(savedInstanceState!=null){
            mLastRedirectedUrl=savedInstanceState.getString("LastRedirection");
            mUrl=mLastRedirectedUrl;
        }
        else{
            mUrl = getIntent().getStringExtra(Global.INTENT_EXTRA_REDIRECTION_URL);
            mLastRedirectedUrl=mUrl;
        }
        try {
            // Only the address from the intent is decoded; a restored one is kept as it was loaded.
            if(savedInstanceState==null)
                mLastRedirectedUrl = mUrl = URLDecoder.decode(mUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 is always supported in Java, so this branch is not reached in practice. If it
            // were, the activity would stay open with nothing loaded.
            return;
        }
        // A null or empty address skips all WebView setup and leaves the page blank with no
        // progress dialog.
        if(mUrl!=null&&!mUrl.isEmpty()) {
            mUserData = Global.getUserData(mContext);
            if (mUserData != null) {
                mUserToken = mUserData.getToken();

            }
            // The dialog blocks touches outside it until the first page finishes loading.
            pd= new ProgressDialog(mContext);
            pd.setMessage("Sayfa yükleniyor...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            mWwMain.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // SHOW WEBVIEW AND HIDE PROGRESS DIALOG
                    view.setVisibility(View.VISIBLE);
                    // onPageFinished runs for every page, so the dialog is dismissed only while it
                    // is still showing.
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    super.onPageFinished(view,url);
                }
                @Override
                public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){
                    super.onReceivedError(view,errorCode,description,failingUrl);
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The substring match ends the web flow and hands the user to the login screen
                    // instead of loading that address.
                    if(url.contains("uye-girisi")){
                        redirectToLoginPage();
                    }
                    else {
                        // Records the address before loading it so that a rotation or restore
                        // returns to this page.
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
            mWwMain.getSettings().setJavaScriptEnabled(true);
            // Exposes WebAppInterface to page scripts under the global name "Android".
            mWwMain.addJavascriptInterface(new WebAppInterface(this), "Android");
            mWwMain.loadUrl(mUrl);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the dialog when the activity leaves the screen, so it is not still attached to a
        // window that is going away.
        if(pd!=null&&pd.isShowing())
            pd.dismiss();
    }

    @Override
    public void onBackPressed(){
        // The superclass call finishes this activity; IntroActivity is then started, and CLEAR_TOP
        // removes any activities above it.
        super.onBackPressed();
        redirectToInit();
    }

    public void redirectToInit(){
        Intent i = new Intent(getApplicationContext(), IntroActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(i);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("LastRedirection",mLastRedirectedUrl);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mWwMain.restoreState(savedInstanceState);
    }

    public class WebAppInterface {
        Context context;

        public WebAppInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void onPageResult(String value) {
            // The comparison ignores case, so "Done" and "DONE" also trigger the redirect.
            if(value.toLowerCase().equals("done")){
                redirectToLoginPage();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                redirectToInit();
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Removes the user-settings preferences and all global data except init data, and sets the
     * login state flag to true. It then starts LoginActivity with CLEAR_TOP and finishes this
     * activity, so it is not left behind the login screen.
     */
    public void redirectToLoginPage(){
        SPreferencesHelper.removePreferences(mContext,SPreferencesHelper.SHARED_PREFS_USER_SETTINGS);
        Global.clearDataExceptInit(mContext);
        SPreferencesHelper.setLoginState(mContext,true);

        Intent i = new Intent(mContext, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        this.finish();
    }
}
