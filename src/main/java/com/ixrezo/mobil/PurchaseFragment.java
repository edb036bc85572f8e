/*
 * Runs a purchase flow for one product and license inside a WebView, starting from a URL built
 * from the user's token, the product id and the license id. Each navigation is recorded in
 * mLastRedirectedUrl, so the current page can be saved and reloaded after recreation, and
 * canGoBack can tell whether the user has left the starting page. The page reports back through
 * the JavaScript object "Android": a "done" result clears init data and brings MainActivity back.
 * Any navigation to a URL containing "uye-girisi" clears user settings and opens LoginActivity
 * instead.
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

public class PurchaseFragment extends Fragment {
    /**
     * mUrl is the starting page and mLastRedirectedUrl the page most recently loaded;
     * onSaveInstanceState saves both with the two ids, and onCreateView reads them back.
     */
    String mProductId, mLicenseId, mLastRedirectedUrl, mUrl, mUserToken;
    WebView mWwMain;
    Context mContext;
    UserData mUserData;
    ProgressBar pbWebPage;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param productId Product Id.
     * @param licenseId Product License ID.
     * @return A new instance of product purchase fragment.
     */
    public static PurchaseFragment newInstance(String productId, String licenseId) {
        PurchaseFragment fragment = new PurchaseFragment();
        Bundle args = new Bundle();
        args.putString(Global.INTENT_EXTRA_PRODUCT_ID, productId);
        args.putString(Global.INTENT_EXTRA_LICENSE_ID, licenseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mUserData = Global.getUserData(mContext);
        // Without stored user data the token stays null, and onCreateView then keeps the URL built
        // here instead of rebuilding it.
        if(mUserData != null)
            mUserToken = mUserData.getToken();
        // Arguments are read only on a fresh start; after recreation onCreateView takes the ids
        // and URLs from the saved Bundle.
        if (savedInstanceState == null && getArguments() != null) {
            mProductId = getArguments().getString(Global.INTENT_EXTRA_PRODUCT_ID);
            mLicenseId = getArguments().getString(Global.INTENT_EXTRA_LICENSE_ID);
            // Global.URL_PURCHASE is given the token, the product id and the license id, in that
            // order.
            mUrl = String.format(Global.URL_PURCHASE, mUserToken, mProductId, mLicenseId);
            mLastRedirectedUrl = mUrl;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webpage, container, false);
        mWwMain = (WebView) view.findViewById(R.id.wv);
        pbWebPage = (ProgressBar) view.findViewById(R.id.pbWebPage);
        mWwMain.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The spinner shown in onCreateView is hidden and the WebView shown when a page
                // finishes, so each finished page keeps the WebView visible.
                view.setVisibility(View.VISIBLE);
                pbWebPage.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link to the login page ends the local session instead of being loaded in the
                // WebView.
                if (url.contains("uye-girisi")) {
                    redirectToLoginPage();
                } else {
                    // The URL is recorded before loading, so canGoBack and the saved state refer
                    // to the page the user is now on.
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

        pbWebPage.setVisibility(View.VISIBLE);

        mWwMain.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach WebAppInterface under the name "Android", so a call such as
        // Android.onPageResult("done") runs the method below.
        mWwMain.addJavascriptInterface(new WebAppInterface(mContext), "Android");
        if (savedInstanceState == null) {

            // With a non-blank token the URL is rebuilt here, so it carries the token as it stands
            // when the view is created.
            if (!MenuHelper.IsNullOrWhiteSpace(mUserToken)) {
                mUrl = String.format(Global.URL_PURCHASE, mUserToken, mProductId, mLicenseId);
            }
            mWwMain.loadUrl(mUrl);
            mLastRedirectedUrl = mUrl;

        } else {

            // After recreation the last visited page is reloaded rather than mUrl, so the user
            // stays at the same step of the flow.
            mProductId = savedInstanceState.getString(Global.INTENT_EXTRA_PRODUCT_ID);
            mLicenseId = savedInstanceState.getString(Global.INTENT_EXTRA_LICENSE_ID);
            mUrl = savedInstanceState.getString("MainUrlStr");
            mLastRedirectedUrl = savedInstanceState.getString("LastRedirection");
            mWwMain.loadUrl(mLastRedirectedUrl);

        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // These keys must match the ones read back in onCreateView.
        outState.putString("MainUrlStr", mUrl);
        outState.putString("LastRedirection", mLastRedirectedUrl);
        outState.putString(Global.INTENT_EXTRA_PRODUCT_ID, mProductId);
        outState.putString(Global.INTENT_EXTRA_LICENSE_ID, mLicenseId);
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public boolean canGoBack() {
        // Only URL paths are compared, so query strings such as the token are ignored. A last path
        // of "/buy/step2" against a start of "/buy" gives true, while "/buy?x=1" against "/buy"
        // gives false.
        return !(MenuHelper.IsNullOrWhiteSpace(mLastRedirectedUrl)) && !(Uri.parse(mLastRedirectedUrl).getPath().equals(Uri.parse(mUrl).getPath()));
    }

    public void loadMainPage(String url) {
        mUrl = url;
        // The token is added as a new query string: "/home" with token "abc" becomes
        // "/home?token=abc". A blank token leaves the URL as given.
        if (!MenuHelper.IsNullOrWhiteSpace(mUserToken)) {
            mUrl += "?token=" + mUserToken;
        }
        mLastRedirectedUrl = mUrl;
        mWwMain.loadUrl(mUrl);
    }

    public class WebAppInterface {
        Context context;

        public WebAppInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void onPageResult(String cArg1) {
            // The match ignores case, so "Done" and "DONE" also call refreshInit; any other value
            // does nothing.
            if (cArg1.toLowerCase().equals("done")) {
                refreshInit();
            }
        }

        @JavascriptInterface
        public void showDialog(String cArgs1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(cArgs1)
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();


        }

    }

    public void redirectToLoginPage() {
        // User settings are removed and the login state set before LoginActivity starts. The
        // task-clearing flags drop this screen from the back stack, so Back can't return to the
        // purchase page.
        SPreferencesHelper.removePreferences(mContext, SPreferencesHelper.SHARED_PREFS_USER_SETTINGS);
        Global.clearDataExceptInit(mContext);
        SPreferencesHelper.setLoginState(mContext, true);
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void refreshInit() {
        // Init data is set to null. Then MainActivity is brought to the top with CLEAR_TOP, which
        // finishes the activities above it, and its category-screen extra is set to true.
        Global.setInitData(mContext, null);
        Intent i = new Intent(mContext, MainActivity.class);
        i.putExtra(Global.INTENT_EXTRA_COMING_FROM_CATEGORY_SCREEN, true);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
