/*
 * Shows one film's detail screen, with a detail pane and a recommendation list, and starts
 * purchase and playback from it. The product comes from the launching intent or saved state, or is
 * fetched by a productId POST whose answer reaches onCompleted; renderScreen then swaps all
 * fragments for the two panes. The fragments call back through onProductClick, onPurchaseClick and
 * onButtonClick, and the last of these asks for release data through a separate listener whose
 * answer opens the player. isPaused and mRefreshScreen work together so that a product response
 * that arrives while paused is fetched again in onResume. A single field holds the progress dialog
 * that both request paths show and close.
 */
package com.ixrezo.mobil;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixrezo.mobil.helpers.DialogHelper;
import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.interfaces.CategoryManagerInterface;
import com.ixrezo.mobil.interfaces.DetailFragmentInterface;
import com.ixrezo.mobil.models.CategoryManager;
import com.ixrezo.mobil.models.Channel;
import com.ixrezo.mobil.models.FollowMeMarker;
import com.ixrezo.mobil.models.MenuHelper;
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.models.ReleaseData;
import com.ixrezo.mobil.models.ServiceError;
import com.ixrezo.mobil.utils.DigiPlayApp;
import com.ixrezo.mobil.utils.Enums;
import com.ixrezo.mobil.utils.Global;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MovieDetailActivity extends AppCompatActivity implements NetworkRequestListener, CategoryManagerInterface, DetailFragmentInterface {

    //Global variables
    String mProductId;
    /**
     * Category of the shown product; it is passed to the recommendation list and changes when a
     * single product is picked from that list.
     */
    String mCategoryId;
    /**
     * Loaded product. It is null until the intent, saved state or a fetch supplies it, and
     * renderScreen and bindVodUrl read it without a null check.
     */
    Product mProduct;
    ProgressDialog mProgress;
    Context mContext;
    /**
     * Release id and codec set by onButtonClick and sent by getVodTicket.
     */
    String mReleaseId;
    int mCodecType;
    /**
     * Never reassigned in this class; it is handed to the recommendation list as the product type.
     */
    Enums.ProductType mType = Enums.ProductType.Film;
    Toolbar mToolbar;
    boolean isTabletViewActive=false;
    private Tracker mGaTracker;
    long mWatchedPercentage=0;
    LinearLayout mDetailPane,mRecommendationPane;
    RelativeLayout mContainer;
    /**
     * mComingFromLauncher makes leaving the screen start MainActivity in a new task. isPaused is
     * true between onPause and onResume. mRefreshScreen asks onResume to fetch the product again.
     */
    boolean mComingFromLauncher=false,isPaused= false, mRefreshScreen=false;

    FragmentManager mFragmentManager;
    String mCategoryName;

    // Intent request codes
    static final int PURCHASE_REQUEST=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from a resource, so its value follows the device's resource qualifiers.
        isTabletViewActive = getResources().getBoolean(R.bool.IsTabletViewActive);
        setContentView(R.layout.activity_film_detail);
        mFragmentManager = this.getSupportFragmentManager();
        mContext = this;
        // Google analytics
        mGaTracker = ((DigiPlayApp) mContext.getApplicationContext()).getTracker();

        //Toolbar
        mToolbar = (Toolbar) findViewById(R.id.tbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // A fresh start reads the intent. A restore reads the bundle written by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mProductId = intent.getStringExtra(Global.INTENT_EXTRA_PRODUCT_ID);
            mCategoryId = intent.getStringExtra(Global.INTENT_EXTRA_CATEGORY_ID);
            mProduct = (Product) intent.getSerializableExtra(Global.INTENT_EXTRA_PRODUCT);
            mComingFromLauncher = intent.getBooleanExtra(Global.INTENT_EXTRA_COMING_FROM_LAUNCHER, false);

            // With a blank product id nothing is rendered or requested, and the screen stays as
            // the layout draws it.
            if (!MenuHelper.IsNullOrWhiteSpace(mProductId)) {

                mDetailPane = (LinearLayout) findViewById(R.id.fs);
                mRecommendationPane = (LinearLayout)findViewById(R.id.ff);

                //Remove all fragments!
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                // Any fragments the manager already holds are removed before new ones are added,
                // so the two panes are never doubled.
                List<Fragment> fragments = mFragmentManager.getFragments();
                if (fragments != null) {
                    for (Fragment frag : fragments) {
                        if (frag != null)
                            transaction.remove(frag);
                    }
                }
                transaction.commit();

                // A product carried in the intent is shown at once; only an id leads to a network
                // fetch.
                if (mProduct == null)
                    getProductDetail();
                else
                    renderScreen();
            }
        } else {
            //Reload variables from bundle
            mProductId = savedInstanceState.getString(Global.INTENT_EXTRA_PRODUCT_ID);
            mCategoryId = savedInstanceState.getString(Global.INTENT_EXTRA_CATEGORY_ID);
            mProduct = (Product) savedInstanceState.getSerializable(Global.INTENT_EXTRA_PRODUCT);
            mComingFromLauncher = savedInstanceState.getBoolean(Global.INTENT_EXTRA_COMING_FROM_LAUNCHER);
            mRefreshScreen= savedInstanceState.getBoolean(Global.INTENT_EXTRA_REFRESH_SCREEN);
            // On restore with a saved product nothing is rendered here, because the fragment
            // manager brings back its own fragments; a restored mRefreshScreen lets onResume fetch
            // again.
            if (mProduct == null)
                getProductDetail();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The same keys as the intent extras are used, so onCreate reads both sources alike.
        bundle.putString(Global.INTENT_EXTRA_PRODUCT_ID, mProductId);
        bundle.putString(Global.INTENT_EXTRA_CATEGORY_ID, mCategoryId);
        bundle.putSerializable(Global.INTENT_EXTRA_PRODUCT, mProduct);
        bundle.putBoolean(Global.INTENT_EXTRA_COMING_FROM_LAUNCHER, mComingFromLauncher);
        bundle.putBoolean(Global.INTENT_EXTRA_REFRESH_SCREEN, mRefreshScreen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean isHandled = true;
        switch (id) {
            case android.R.id.home:
                // From the launcher, Up opens MainActivity in a cleared, new task before this
                // screen finishes; otherwise it only finishes.
                if(mComingFromLauncher){
                    Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    /**
     * Gives the toolbar a back icon that finishes the activity, bypassing the launcher check in
     * onOptionsItemSelected.
     */
    private void initToolbar() {
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.ic_arrow_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getProductDetail() {
        // Cleared first: a fetch that goes ahead satisfies any pending refresh. While paused, the
        // flag is still cleared but nothing is sent.
        mRefreshScreen= false;

        //Prepare productId
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("productId", mProductId);

        if (!isPaused) {
            // An indeterminate dialog that outside touches cannot close; it stays up until a
            // response, pause or error closes it.
            mProgress = ProgressDialog.show(this, null, getResources().getString(R.string.product_detail_progress), true);
            mProgress.setCanceledOnTouchOutside(false);
            //Send request
            NetworkHelper helper = new NetworkHelper();
            // The activity itself is the listener, so the answer goes to onCompleted or
            // onServerError, unlike release requests.
            helper.requestJsonPost(Global.URL_PRODUCT_BY_ID, new JSONObject(postParam), this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        // Closing the dialog on pause keeps it from outliving the visible window; onCompleted and
        // onServerError check isShowing, so a closed dialog is harmless there.
        if (mProgress != null && mProgress.isShowing())
            mProgress.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused= false;

        // Set when a response was dropped while paused or just before the player was started, so
        // returning here reloads the product.
        if(mRefreshScreen)
            getProductDetail();
    }

    @Override
    public void onFragmentReady() {
    }

    @Override
    public void onProductClick(Enums.FragmentType type, String categoryId, Product product, Channel channel, Enums.ServiceProductType productType) {
        // Called from the recommendation list; any progress dialog still open is closed first.
        if (mProgress != null && mProgress.isShowing())
            mProgress.dismiss();
        //If is a new Product
        if (productType == Enums.ServiceProductType.SINGLE) {
            // A single product reloads in place: the new id is fetched and renderScreen replaces
            // both panes.
            mProductId = product.getID();
            mCategoryId = categoryId;
            getProductDetail();
        }

        //In this case the product is a part of a series (it can be a serie parent as well)
        else if (productType == Enums.ServiceProductType.SERIES || productType == Enums.ServiceProductType.SERIESPARENT) {
            //Open series details activity
            Intent intent = new Intent(this.getApplicationContext(), SeriesDetailActivity.class);
            // Series items open SeriesDetailActivity with the launcher flag carried over, and this
            // activity finishes. Other product types do nothing.
            intent.putExtra(Global.INTENT_EXTRA_PRODUCT_ID, product.getID());
            intent.putExtra(Global.INTENT_EXTRA_CATEGORY_ID, categoryId);
            intent.putExtra(Global.INTENT_EXTRA_COMING_FROM_LAUNCHER, mComingFromLauncher);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    //Callback function for service calls
    public void onCompleted(String result) {
        // Responses that arrive while paused are dropped, so the screen is not updated from them;
        // onResume fetches the product again.
        if (isPaused)
            mRefreshScreen = true;
        else {
            if (mProgress != null && mProgress.isShowing())
                mProgress.dismiss();
            //Update ui
            Gson gson = new Gson();
            try {
                // Only the first entry of "Products" is used. An empty array or malformed JSON
                // throws, and an error dialog is shown in place of the screen.
                mProduct = gson.fromJson(new JSONObject(result).getJSONArray("Products").getJSONObject(0).toString(),Product.class);

                //Render screen
                renderScreen();
            } catch (Exception e) {
                // Shown when parsing fails or the array is empty; mProduct keeps its earlier value
                // in that case.
                DialogHelper.prepareErrorDialog(mContext, DialogHelper.ParseErrorCode, getResources().getString(R.string.title_unknown_error), getResources().getString(R.string.alert_unknown_error));
            }
        }
    }

    public void renderScreen() {
        // Both fragments are built from mProduct, so it must be non-null here. The recommendations
        // come from the product itself, not from a separate request.
        CategoryManager catMan = CategoryManager.newInstance(
                null, getResources().getString(R.string.follow_me_title), mCategoryId, null, Enums.FragmentType.Recommendation, mProduct.getRecommendedProducts(), mProduct.getID(), mType);
        MovieDetailFragment movFrag = MovieDetailFragment.newInstance(mProduct);

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        //Remove all fragments!
        List<Fragment> fragments = mFragmentManager.getFragments();
        // All current fragments are removed in the same transaction that adds the new ones, so the
        // swap is applied in one commit.
        if (fragments != null)

            for (

                    Fragment frag

                    : fragments)

            {
                if (frag != null)
                    transaction.remove(frag);
            }

        // Container fs takes the detail pane and ff the recommendation list.
        transaction.add(R.id.fs, movFrag);
        transaction.add(R.id.ff, catMan);
        transaction.commit();
    }

    @Override
    public void onServerError(ServiceError error) {
        // Errors with this one code show no dialog; the progress dialog is still closed for every
        // error.
        if(!error.getErrorCode().equals("MWERR2001"))
        DialogHelper.prepareDialog(mContext, error);
        if (mProgress != null && mProgress.isShowing())
            mProgress.dismiss();
    }

    @Override
    public void onPurchaseClick(Product product, String releaseId){
        // The product and the chosen release go to the purchase screen; its result comes back in
        // onActivityResult.
        Intent intent = new Intent(mContext, PurchaseActivity.class);
        intent.putExtra(Global.INTENT_EXTRA_PRODUCT, product);
        intent.putExtra(Global.INTENT_EXTRA_PRODUCT_ID, product.getID());
        intent.putExtra(Global.INTENT_EXTRA_LICENSE_ID, releaseId);
        startActivityForResult(intent, PURCHASE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == PURCHASE_REQUEST) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // onActivityResult runs before onResume, so isPaused is still true from leaving
                // for the purchase screen. It is reset here, or getProductDetail would send
                // nothing.
                isPaused = false;
                getProductDetail();
            }
        }
    }

    @Override
    public void onButtonClick(String categoryId, String productId, String releaseId, int codecType, Product product) {
        // Unlike getProductDetail, this shows the dialog without checking isPaused.
        mProgress = ProgressDialog.show(this, null, getResources().getString(R.string.process_start_dialog), true);
        mProgress.setCanceledOnTouchOutside(false);
        mProductId = productId;
        mReleaseId = releaseId;
        mCodecType = codecType;
        mProduct = product;
        // Both ids are needed to request a release. Otherwise no request is sent and the
        // progress dialog is closed.
        if (mProductId != null && mReleaseId != null)
            getVodTicket();
        else
            mProgress.dismiss();
    }

    /**
     * Sends the product id, release id and codec to the release endpoint. The codec goes as a
     * decimal string; for example, 3 becomes "3".
     */
    private void getVodTicket() {
        try {
            Log.d("TDRM-entityId: ", mProductId);
            Log.d("TDRM-releaseId: ", mReleaseId);
            Log.d("TDRM-codecType", String.valueOf(mCodecType));
            Map<String, String> postParam = new HashMap<String, String>();
            postParam.put("entityId", mProductId);
            postParam.put("releaseId", mReleaseId);
            postParam.put("codecType", String.valueOf(mCodecType));

            NetworkHelper helper = new NetworkHelper();
            // The inner listener is used so release answers go to bindVodUrl and never to the
            // product parser in onCompleted.
            helper.requestJsonPost(Global.URL_GET_RELEASE, new JSONObject(postParam), networkRequestListener);
        } catch (Exception e) {
            // Any failure building or sending the request only closes the dialog; no message is
            // shown.
            if (mProgress != null && mProgress.isShowing())
                mProgress.dismiss();
        }
    }

    private void bindVodUrl(String response) {
        // The dialog is closed before parsing, so a parse failure below leaves no dialog and shows
        // no message.
        if (mProgress != null && mProgress.isShowing())
            mProgress.dismiss();
        try {
            Gson gson = new Gson();
            ReleaseData releaseData = gson.fromJson(response, ReleaseData.class);
            //getWatchingTime
            FollowMeMarker marker = mProduct.getFollowMeMarker();
            // The follow-me marker gives the resume point in seconds. A missing or non-positive
            // marker sends 0.
            long watchedDuration = 0;
            if (marker != null && marker.getMarkedTimeInSeconds() > 0)
                watchedDuration = marker.getMarkedTimeInSeconds();

            //Codec Type packager check
            mRefreshScreen = true;
            // Dash Widevine releases on devices below KitKat (API 19) only get an info dialog and
            // no player. mRefreshScreen is already set either way, so the next onResume fetches
            // the product again.
            if (releaseData.getCodecType() == Enums.CodecType.DashWideVineDrm.getCode() && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                new AlertDialog.Builder(mContext)
                        .setMessage(getString(R.string.info_drm_version))
                        .setTitle(getResources().getString(R.string.str_info))
                        .setCancelable(false)
                        .setIcon(R.drawable.busy_wheel)
                        .setPositiveButton(getResources().getString(R.string.btn_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();
            }
            else {
                Log.d("TDRM-ProxyUrl: ", releaseData.getProxyUrl() == null ? "no proxy" : releaseData.getProxyUrl());
                Log.d("TDRM-DrmRightsUrl: ", releaseData.getDrmRightsURL() == null ? "no drmRightsUrl" : releaseData.getDrmRightsURL());
                // Ticket, token and custom data are logged only as present or absent; the ticket
                // URL and release id are logged in full.
                Log.d("TDRM-DrmTicket: ", releaseData.getDrmTicket() == null ? "no drmTicket" : "drmTicket present");
                Log.d("TDRM-DrmToken", releaseData.getDrmToken() == null ? "no drmToken" : "drmToken present");
                Log.d("TDRM-CustomData", releaseData.getDxCustomData() == null ? "no customData" : "customData present");
                Log.d("TDRM-TicketUrl", releaseData.getUrl());
                Log.d("TDRM-ReleaseId", releaseData.getReleaseID());

                // The player receives the release URLs, the DRM data, the product and the resume
                // point in seconds, with the follow-me dialog enabled.
                Intent intent = new Intent(getApplicationContext(), PlayerExoActivity.class);
                intent.putExtra(Global.INTENT_EXTRA_TICKET_URL, releaseData.getUrl());
                intent.putExtra("com.ixrezo.dxcastupticket", releaseData.getDxCustomData());
                intent.putExtra("com.ixrezo.dxmediaName", mProduct.getTitleOriginal());
                intent.putExtra(Global.INTENT_EXTRA_PRODUCT_ID, mProductId);
                intent.putExtra("isSeries", false);
                intent.putExtra(Global.INTENT_EXTRA_PRODUCT, mProduct);
                intent.putExtra(Global.INTENT_EXTRA_RELEASE_ID, releaseData.getReleaseID());
                intent.putExtra(Global.INTENT_EXTRA_WATCHED_DURATION, watchedDuration);
                intent.putExtra(Global.INTENT_EXTRA_RIGHTS_URL, releaseData.getDrmRightsURL());
                intent.putExtra(Global.INTENT_EXTRA_PROXY_URL, releaseData.getProxyUrl());
                intent.putExtra(Global.INTENT_EXTRA_TOKEN, releaseData.getDrmToken());
                intent.putExtra(Global.INTENT_EXTRA_SHOW_FOLLOW_ME_DIALOG, true);
                // SINGLE_TOP reuses a player already on top of the stack instead of stacking a
                // second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        } catch (Exception e) {
            // Parse errors and a null release or product end here with only a stack trace.
            e.printStackTrace();
        }
    }

    /**
     * Handles release responses only. Its error path always shows the dialog, unlike the
     * activity's onServerError, which skips one error code.
     */
    private final NetworkRequestListener networkRequestListener = new NetworkRequestListener() {
        @Override
        public void onCompleted(String result) {
            bindVodUrl(result);
        }

        @Override
        public void onServerError(ServiceError error) {
            if (mProgress != null && mProgress.isShowing())
                mProgress.dismiss();
            DialogHelper.prepareDialog(mContext, error);
        }
    };

    @Override
    public void onBackPressed() {
        // super finishes the activity first; from the launcher, MainActivity is then opened in a
        // cleared task, as Up does.
        super.onBackPressed();
        if(mComingFromLauncher){
            Intent intent = new Intent(getApplicationContext(),MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
