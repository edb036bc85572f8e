/*
 * Runs the purchase of one product and license in a WebView, using a URL built from the purchase
 * template with the user token, product id and license id. onCreate restores or builds that URL
 * and reports a screen view to the analytics tracker. It then either opens LoginActivity first,
 * when the stored login state flag is set, or loads the page at once. After a successful login,
 * onActivityResult rebuilds the URL with the new token. The page reports completion through the
 * JavaScript bridge named Android, and leaving after a login here returns RESULT_OK to the caller.
 */
package com.ixrezo.mobil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.models.UserData;
import com.ixrezo.mobil.utils.DigiPlayApp;
import com.ixrezo.mobil.utils.Global;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PurchaseActivity extends AppCompatActivity {

    WebView mWwMain;
    Toolbar mToolbar;
    String mUrl;
    /**
     * Set after a successful login from this screen and kept in the saved state. While true, back
     * and home report RESULT_OK before closing.
     */
    boolean isUserLoggedIn = false;
    ProgressDialog pd;
    static final int LOGIN_REQUEST = 1;
    /**
     * The URL most recently followed in the WebView. It is saved in onSaveInstanceState and
     * becomes the start URL when the activity is recreated.
     */
    String mLastRedirectedUrl;
    Context mContext;
    String mUserToken;
    UserData mUserData;
    Product mProduct;
    private Tracker mGaTracker;
    String mProductId;
    String mLicenseId;

    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        // Locks the screen to the orientation the activity started in, so the page does not rotate
        // during the purchase.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // In portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mWwMain = (WebView) findViewById(R.id.wv);
        mContext = this;
        mToolbar = (Toolbar) findViewById(R.id.tbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mUserData = Global.getUserData(mContext);
        if (mUserData != null) {
            this.mUserToken = mUserData.getToken();
        }
        // On recreation the ids and the login flag come from the saved state, and the flag
        // defaults to true if it is missing; the page resumes at the last followed URL. Otherwise
        // the ids come from the intent, and the token, product id and license id fill the
        // template's format slots in that order.
        if (savedInstanceState != null) {
            mProduct = (Product) savedInstanceState.getSerializable(Global.INTENT_EXTRA_PRODUCT);
            mProductId = (String) savedInstanceState.getString(Global.INTENT_EXTRA_PRODUCT_ID);
            mLicenseId = (String) savedInstanceState.getString(Global.INTENT_EXTRA_LICENSE_ID);
            mLastRedirectedUrl = (String) savedInstanceState.getString("LastRedirection");
            isUserLoggedIn = savedInstanceState.getBoolean(Global.INTENT_EXTRA_IS_USER_LOGGED_ID, true);
            mUrl = mLastRedirectedUrl;
        } else {
            mProduct = (Product) getIntent().getSerializableExtra(Global.INTENT_EXTRA_PRODUCT);
            mProductId = getIntent().getStringExtra(Global.INTENT_EXTRA_PRODUCT_ID);
            mLicenseId = getIntent().getStringExtra(Global.INTENT_EXTRA_LICENSE_ID);

            mUrl = String.format(Global.URL_PURCHASE, this.mUserToken, mProductId, mLicenseId);

            mLastRedirectedUrl = mUrl;
        }

        try {
            // Percent-escapes in the built or restored URL are decoded once before loading, so %3D
            // becomes =.
            mUrl = URLDecoder.decode(mUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();return;
        }
        mGaTracker = ((DigiPlayApp) mContext.getApplicationContext()).getTracker();
        // mProduct must be present in the intent or the saved state, because both of its titles go
        // into the screen name.
        mGaTracker.setScreenName("/Satın Alma/Product/" + mProduct.getTitleRegional() + " - " + mProduct.getTitleOriginal());
        mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());

       // A blocking progress dialog stays up until the first page finishes loading; onStop also
       // dismisses it.
       pd = new ProgressDialog(this.mContext);
        pd.setMessage("Sayfa yükleniyor...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        mWwMain.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView web, String url, Bitmap favicon) {
                super.onPageStarted(web, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                view.setVisibility(View.VISIBLE);
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                super.onPageFinished(view, url);
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // A URL containing "uye-girisi" leads to a fresh login instead of being loaded. Any
            // other URL is recorded as the last redirection and loaded in the same WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("uye-girisi")) {
                    redirectToLoginPage();
                } else {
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

        // When the stored login state flag is set, the page loads only after login, in
        // onActivityResult. On both paths JavaScript and the bridge are enabled just before the
        // first load.
        if (SPreferencesHelper.getLoginState(getApplicationContext())) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra(Global.INTENT_EXTRA_COMING_FROM_PURCHASE, true);
            startActivityForResult(intent, LOGIN_REQUEST);
        } else {
            mWwMain.getSettings().setJavaScriptEnabled(true);
            mWwMain.addJavascriptInterface(new WebAppInterface(this), "Android");
            mWwMain.loadUrl(mUrl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed login closes the purchase screen. On success the token is read
        // again so that the rebuilt URL carries the token from the login just made.
        if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
            pd = new ProgressDialog(this.mContext);
            pd.setMessage("Sayfa yükleniyor...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            isUserLoggedIn = true;
            mUserData = Global.getUserData(mContext);
            if (mUserData != null) {
                this.mUserToken = mUserData.getToken();
            }
            mUrl = String.format(Global.URL_PURCHASE, this.mUserToken, mProductId, mLicenseId);

            mLastRedirectedUrl = mUrl;

            mWwMain.getSettings().setJavaScriptEnabled(true);
            mWwMain.addJavascriptInterface(new WebAppInterface(this), "Android");
            mWwMain.loadUrl(mUrl);
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // After a login on this screen, back reports RESULT_OK before the normal back handling
        // runs.
        if(isUserLoggedIn) {
            informProductDetailActivity();
        }
        super.onBackPressed();
    }

    public class WebAppInterface {
        Context context;

        public WebAppInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void onPageResult(String message) {
            // The match ignores case, so "Done" and "DONE" also finish the activity with
            // RESULT_OK; any other message is ignored.
            if (message.toLowerCase().equals("done")) {
                informProductDetailActivity();
            }
        }
    }

    /**
     * Restarts at IntroActivity as the root of a new task, clearing the current back stack.
     */
    public void redirectToInit() {
        Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Saves the keys that onCreate reads back when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("LastRedirection", this.mLastRedirectedUrl);
        outState.putSerializable(Global.INTENT_EXTRA_PRODUCT, this.mProduct);
        outState.putString(Global.INTENT_EXTRA_PRODUCT_ID, mProductId);
        outState.putString(Global.INTENT_EXTRA_LICENSE_ID, mLicenseId);
        outState.putBoolean(Global.INTENT_EXTRA_IS_USER_LOGGED_ID, this.isUserLoggedIn);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mWwMain.restoreState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {

            // The toolbar home button acts like back: it reports RESULT_OK after a login here and
            // then finishes.
            case android.R.id.home:
                if(isUserLoggedIn) {
                    informProductDetailActivity();
                }
                finish();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Clears the stored user settings and the cached data other than init data, and sets the login
     * state flag. It then starts LoginActivity as the root of a new task with no request code, so
     * this screen is finished and receives no login result.
     */
    public void redirectToLoginPage() {
        SPreferencesHelper.removePreferences(mContext, SPreferencesHelper.SHARED_PREFS_USER_SETTINGS);
        Global.clearDataExceptInit(mContext);
        SPreferencesHelper.setLoginState(mContext, true);
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Returns RESULT_OK with an empty intent and closes the screen. It is called from the page
     * bridge, from back and from home.
     */
    public void informProductDetailActivity() {
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
