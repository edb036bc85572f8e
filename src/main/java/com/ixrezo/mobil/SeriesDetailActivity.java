/*
 * Shows one series' detail screen. The product comes from the launching intent, or is fetched by
 * id from the server and parsed by onCompleted. renderScreen then swaps every fragment for a
 * detail fragment and, on tablets, a recommendation fragment. Fragment callbacks drive what
 * follows: another series reloads this screen in place, a single title opens the movie screen, a
 * purchase reloads the details when it succeeds, and a play button requests a release ticket that
 * bindVodUrl turns into a player launch. The isPaused flag and the one mProgress dialog are shared
 * by the lifecycle methods and both network listeners.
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

/**
 * Acts as the network listener for product-detail replies and as the callback target of the
 * fragments it hosts. Release-ticket replies go to a separate listener field instead.
 */
public class SeriesDetailActivity extends AppCompatActivity implements NetworkRequestListener, CategoryManagerInterface, DetailFragmentInterface {
    Product mProduct;
    /**
     * Id of the series shown. It is sent in every detail request and kept in saved state, so it
     * must not be overwritten with an episode id.
     */
    String mProductId;
    String mEpisodeId;
    /**
     * Fixed to Series and passed to the recommendation fragment in renderScreen.
     */
    Enums.ProductType mType = Enums.ProductType.Series;
    String mCategoryId;
    String mCategoryName;
    String mReleaseId;
    Product mSelectedEpisode;
    RelativeLayout mContainer;
    int mCodecType;
    LinearLayout mDetailPane;
    LinearLayout mRecommendationPane;
    /**
     * One shared progress dialog. Each request that shows a new one replaces this reference, so
     * callers dismiss the old one first or it stays on screen without a handle.
     */
    ProgressDialog mProgress;
    Toolbar mToolbar;
    FragmentManager mFragmentManager;
    /**
     * Read from a boolean resource, so its value follows the resource qualifiers of the current
     * configuration. It decides whether the recommendation pane is filled or hidden.
     */
    boolean isTabletViewActive = false;
    long mWatchedPercentage = 0;
    Context mContext;
    boolean mComingFromLauncher = false;
    /**
     * Set between onPause and onResume. Detail requests and replies check it, so no dialog or
     * fragment transaction starts while the activity is in the background.
     */
    boolean isPaused = false;
    /**
     * Set after a playback ticket is handled and cleared by each detail request. It travels
     * through saved state.
     */
    boolean mRefreshScreen = false;
    // Set when a detail reply is dropped while paused, so that onResume fetches it again.
    boolean mReloadOnResume = false;
    /**
     * Request code for the purchase screen; onActivityResult acts only on this code.
     */
    static final int PURCHASE_REQUEST = 1;
    private Tracker mGaTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is picked by whether the store is active. Both layouts must provide the
        // toolbar and the two panes looked up below.
        super.onCreate(savedInstanceState);
        isTabletViewActive = getResources().getBoolean(R.bool.IsTabletViewActive);

        mContext = this;
        DigiPlayApp application = (DigiPlayApp) mContext.getApplicationContext();
        mGaTracker = application.getTracker();

        if(!Global.isStoreActive(mContext)){
            setContentView(R.layout.activity_series_detail);
        }
        else{
            setContentView(R.layout.store_activity_series_detail);
        }
        mToolbar = (Toolbar) findViewById(R.id.tbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mDetailPane = (LinearLayout) findViewById(R.id.fs);
        mRecommendationPane = (LinearLayout) findViewById(R.id.ff);
        mFragmentManager = getSupportFragmentManager();

        // On a fresh start the data comes from the intent. On recreation it comes from the bundle
        // written by onSaveInstanceState, and the fragment manager restores the fragments added
        // earlier, so renderScreen is not called there.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mProductId = intent.getStringExtra(Global.INTENT_EXTRA_PRODUCT_ID);
            mCategoryId = intent.getStringExtra(Global.INTENT_EXTRA_CATEGORY_ID);
            mProduct = (Product) intent.getSerializableExtra(Global.INTENT_EXTRA_PRODUCT);
            mComingFromLauncher = getIntent().getBooleanExtra(Global.INTENT_EXTRA_COMING_FROM_LAUNCHER,false);

            // A blank product id leaves the screen empty: no fragments are removed and nothing is
            // loaded.
            if (!MenuHelper.IsNullOrWhiteSpace(mProductId)) {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                List<Fragment> fragments =  mFragmentManager.getFragments();
                if (fragments!=null)
                    for (Fragment frag:fragments ) {
                        if (frag!=null) {
                            transaction.remove(frag);
                        }
                    }
                // Leftover fragments are cleared before any load, so a stale detail or
                // recommendation pane is not shown while the request runs.
                transaction.commit();
                // A product passed in the intent is rendered at once with no network call.
                // Otherwise the screen waits for onCompleted.
                if(mProduct == null) getProductDetail();
                else{
                    renderScreen();
                }
            }
        } else {
            mProductId = savedInstanceState.getString(Global.INTENT_EXTRA_PRODUCT_ID);
            mCategoryId = savedInstanceState.getString(Global.INTENT_EXTRA_CATEGORY_ID);
            mProduct = (Product) savedInstanceState.getSerializable(Global.INTENT_EXTRA_PRODUCT);
            mComingFromLauncher = savedInstanceState.getBoolean(Global.INTENT_EXTRA_COMING_FROM_LAUNCHER);
            mRefreshScreen = savedInstanceState.getBoolean(Global.INTENT_EXTRA_REFRESH_SCREEN);
            // Pane visibility is set again here because the configuration, and so
            // isTabletViewActive, may differ from the one that saved the state.
            if(!isTabletViewActive){
                mRecommendationPane.setVisibility(View.GONE);
            }
            else{
                mRecommendationPane.setVisibility(View.VISIBLE);
            }
            // A saved product is reused as is. Only a missing one is fetched again.
            if(mProduct == null) getProductDetail();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Every value read back in onCreate's restore branch must be written here under the same
        // key.
        super.onSaveInstanceState(bundle);
        bundle.putString(Global.INTENT_EXTRA_PRODUCT_ID, mProductId);
        bundle.putString(Global.INTENT_EXTRA_CATEGORY_ID, mCategoryId);
        bundle.putSerializable(Global.INTENT_EXTRA_PRODUCT, mProduct);
        bundle.putBoolean(Global.INTENT_EXTRA_COMING_FROM_LAUNCHER,mComingFromLauncher);
        bundle.putBoolean(Global.INTENT_EXTRA_REFRESH_SCREEN,mRefreshScreen);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        // The dialog is dismissed so it does not outlive the visible activity. A reply that comes
        // later is dropped by onCompleted's paused check.
        if(mProgress != null && mProgress.isShowing()){
            mProgress.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // The flag is cleared before the fetch, so one dropped reply causes exactly one new
        // request.
        if (mReloadOnResume) {
            mReloadOnResume = false;
            getProductDetail();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // When opened from the launcher there may be no main screen under this one. The
                // main activity is therefore started in a new, cleared task before this screen
                // finishes.
                if(mComingFromLauncher){
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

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
        // Clearing the flag here means a playback-started mark only lasts until the next detail
        // load.
        mRefreshScreen = false;
        Map<String, String> postParam = new HashMap<>();
        postParam.put("productId", mProductId);
        // While paused the request is not sent at all and no progress dialog is shown.
        if (!isPaused) {
            mProgress = ProgressDialog.show(this, null, getResources().getString(R.string.product_detail_progress), true);
            mProgress.setCanceledOnTouchOutside(false);
            NetworkHelper networkHelper = new NetworkHelper();
            // The reply arrives through this activity's own onCompleted or onServerError.
            networkHelper.requestJsonPost(Global.URL_PRODUCT_BY_ID, new JSONObject(postParam), this);
        }
    }

    @Override
    public void onFragmentReady() {

    }

    @Override
    public void onProductClick(Enums.FragmentType type, String categoryId, Product product, Channel channel, Enums.ServiceProductType productType) {
        // The old dialog is dismissed first, because getProductDetail replaces the mProgress
        // reference with a new one.
        if(mProgress != null && mProgress.isShowing()){
            mProgress.dismiss();
        }
        // Series and series-parent products reload this same activity with the new id. Single
        // products move to the movie screen and close this one. Any other product type is ignored.
        if (productType == Enums.ServiceProductType.SERIES || productType == Enums.ServiceProductType.SERIESPARENT) {
            mProductId = product.getID();
            mCategoryId = categoryId;
            getProductDetail();
        } else if (productType == Enums.ServiceProductType.SINGLE) {
            Intent intent = new Intent(getApplicationContext(), MovieDetailActivity.class);
            intent.putExtra(Global.INTENT_EXTRA_PRODUCT_ID, product.getID());
            intent.putExtra(Global.INTENT_EXTRA_CATEGORY_ID, categoryId);
            intent.putExtra(Global.INTENT_EXTRA_COMING_FROM_LAUNCHER,mComingFromLauncher);
            // CLEAR_TOP reuses a movie screen already on the back stack instead of adding another
            // on top of it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCompleted(String result) {
        // A reply that arrives while paused is dropped, so the screen is not rendered from it;
        // onResume fetches it again.
        if (isPaused) {
            mReloadOnResume = true;
        } else {
            if(mProgress != null && mProgress.isShowing()){
                mProgress.dismiss();
            }

            Gson gson = new Gson();
            try {
                // Only the first entry of "Products" is used. An empty array or unparsable reply
                // ends in the catch, leaving mProduct unchanged, the screen not rendered and an
                // error dialog shown.
                mProduct = gson.fromJson(new JSONObject(result).getJSONArray("Products").getJSONObject(0).toString(), Product.class);
                // A successful parse always ends in a full rerender, which drops the fragments
                // shown before.
                renderScreen();
            } catch (Exception e) {
                DialogHelper.prepareErrorDialog(mContext, DialogHelper.ParseErrorCode, getResources().getString(R.string.title_unknown_error), getResources().getString(R.string.alert_unknown_error));
            }
        }
    }

    /**
     * Needs a non-null mProduct. The recommendation fragment is built in every case but is only
     * attached on tablets. On phones the recommendation pane is hidden and only the detail
     * fragment is added.
     */
    public void renderScreen() {
        CategoryManager catMan = CategoryManager.newInstance(null, getResources().getString(R.string.follow_me_title), mCategoryId, null, Enums.FragmentType.Recommendation, mProduct.getRecommendedProducts(), mProduct.getID(), mType);
        SeriesDetailFragment serFrag = SeriesDetailFragment.newInstance(mProduct);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        List<Fragment> fragments = mFragmentManager.getFragments();
        // All current fragments are removed in the same transaction that adds the new ones, so a
        // reload in place never stacks panes.
        if (fragments != null) for (Fragment frag : fragments) {
            if (frag != null) {
                transaction.remove(frag);
            }
        }
        if (!isTabletViewActive) {
            mRecommendationPane.setVisibility(View.GONE);
            transaction.add(R.id.fs, serFrag);
        } else {
            transaction.add(R.id.fs, serFrag);
            transaction.add(R.id.ff, catMan);
        }
        transaction.commit();
    }

    @Override
    public void onServerError(ServiceError error) {
        // A server error with this one code only closes the progress dialog. Every other code also
        // shows an error dialog built from the error.
        if (!error.getErrorCode().equals("MWERR2001")) {
            DialogHelper.prepareDialog(mContext, error);
        }
        if(mProgress != null && mProgress.isShowing()){
            mProgress.dismiss();
        }
    }

    @Override
    public void onPurchaseClick(Product product, String buttonId) {
        Intent intent = new Intent(mContext, PurchaseActivity.class);
        intent.putExtra(Global.INTENT_EXTRA_PRODUCT, product);
        intent.putExtra(Global.INTENT_EXTRA_PRODUCT_ID, product.getID());
        intent.putExtra(Global.INTENT_EXTRA_LICENSE_ID, buttonId);
        // The result comes back through onActivityResult with PURCHASE_REQUEST.
        startActivityForResult(intent, PURCHASE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == PURCHASE_REQUEST){
            if(resultCode == RESULT_OK){
                // onActivityResult runs before onResume, while isPaused is still true from
                // onPause. Clearing it here lets the reload request actually be sent.
                isPaused = false;
                // After a successful purchase the product is fetched again; any other result code
                // leaves the screen as it is.
                getProductDetail();
            }
        }
    }

    @Override
    public void onButtonClick(String categoryId, String productId, String buttonId, int codecType, Product episode) {
        // The progress dialog stays up until the ticket reply, a server error or a request failure
        // dismisses it.
        mProgress = ProgressDialog.show(this, null, getResources().getString(R.string.process_start_dialog), true);
        mProgress.setCanceledOnTouchOutside(false);
        // The episode's id is kept apart from the screen's product id, so later detail reloads and
        // saved state still load the series.
        mEpisodeId = productId;
        mReleaseId = buttonId;
        mCodecType = codecType;
        mSelectedEpisode = episode;
        // Both the episode id and the release id are required. If either is null, the dialog
        // closes and a fixed-code error dialog is shown without any request.
        if (mEpisodeId != null && mReleaseId != null)
            getVodTicket();
        else {
            mProgress.dismiss();
            DialogHelper.prepareErrorDialog(mContext, "DP3001", getResources().getString(R.string.title_unknown_error), getResources().getString(R.string.alert_unknown_error));
        }
    }

    /**
     * Sends the stored episode id, release id and codec type, captured by onButtonClick. The reply
     * goes to networkRequestListener, not to this activity's onCompleted.
     */
    private void getVodTicket() {
        try {
            Map<String, String> postParam = new HashMap<>();
            postParam.put("entityId", mEpisodeId);
            postParam.put("releaseId", mReleaseId);
            postParam.put("codecType", String.valueOf(mCodecType));

            NetworkHelper networkHelper = new NetworkHelper();
            networkHelper.requestJsonPost(
                    Global.URL_GET_RELEASE,
                    new JSONObject(postParam),
                    networkRequestListener
            );
        } catch (Exception e) {
            // If building or sending the request throws, only the dialog is closed and no message
            // is shown.
            if(mProgress != null && mProgress.isShowing()){
                mProgress.dismiss();
            }
        }
    }

    /**
     * Turns a release-ticket reply into a player launch, or shows a notice when the device cannot
     * play the DRM stream. Any exception during parsing or launch shows the generic parse error
     * dialog.
     */
    private void bindVodUrl(String response) {
        if(mProgress != null && mProgress.isShowing()){
            mProgress.dismiss();
        }
        try {
            Gson gson = new Gson();
            ReleaseData releaseData = gson.fromJson(response, ReleaseData.class);
            // mSelectedEpisode must be non-null here. It comes from the button click that started
            // the request.
            FollowMeMarker marker = mSelectedEpisode.getFollowMeMarker();
            long watchedDuration = 0;
            // The resume position is the episode's marker time in seconds when it is positive, and
            // 0 when the marker is missing or not positive. For example, a marker at 125 passes
            // 125, and a marker at 0 passes 0.
            if(marker != null){
                if(marker.getMarkedTimeInSeconds() > 0){
                    watchedDuration = marker.getMarkedTimeInSeconds();
                }
            }

            // Set before the codec check, so it is true even when the DRM notice is shown instead
            // of the player.
            mRefreshScreen = true;
            if(releaseData.getCodecType() == Enums.CodecType.DashWideVineDrm.getCode()) { //Eğer codec DRM ise
                // Devices below KitKat get an information dialog and no player for a DRM release.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) { //Eğer cihaz DRM desteklemiyorsa
                    new AlertDialog.Builder(mContext)
                            .setMessage(getString(R.string.info_drm_version))
                            .setTitle(getResources().getString(R.string.str_info))
                            .setCancelable(false)
                            .setIcon(R.drawable.busy_wheel)
                            .setPositiveButton(getResources().getString(R.string.btn_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                } else {
                    Intent intent = new Intent(getApplicationContext(), PlayerExoActivity.class);
                    intent.putExtra(Global.INTENT_EXTRA_TICKET_URL, releaseData.getUrl());
                    // The media name is the series title from mProduct, while the product id and
                    // product extras are those of the selected episode.
                    intent.putExtra("com.ixrezo.dxcastupticket", releaseData.getDxCustomData());
                    intent.putExtra("com.ixrezo.dxmediaName", mProduct.getTitleOriginal());
                    intent.putExtra(Global.INTENT_EXTRA_PRODUCT_ID, mEpisodeId);
                    intent.putExtra("isSeries", true);
                    intent.putExtra(Global.INTENT_EXTRA_RELEASE_ID, releaseData.getReleaseID());
                    intent.putExtra(Global.INTENT_EXTRA_WATCHED_DURATION, watchedDuration);
                    intent.putExtra(Global.INTENT_EXTRA_PRODUCT, mSelectedEpisode);

                    intent.putExtra(Global.INTENT_EXTRA_RIGHTS_URL, releaseData.getDrmRightsURL());
                    intent.putExtra(Global.INTENT_EXTRA_PROXY_URL, releaseData.getProxyUrl());
                    intent.putExtra(Global.INTENT_EXTRA_TOKEN, releaseData.getDrmToken());
                    intent.putExtra(Global.INTENT_EXTRA_SHOW_FOLLOW_ME_DIALOG,true);
                    // SINGLE_TOP makes a player already on top receive the new intent instead of
                    // being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            } else { //Eğer DRM değilse
                // The same extras are sent as in the DRM branch. Here the DRM-related values are
                // simply whatever the reply holds.
                Intent intent = new Intent(getApplicationContext(), PlayerExoActivity.class);
                intent.putExtra(Global.INTENT_EXTRA_TICKET_URL, releaseData.getUrl());
                intent.putExtra("com.ixrezo.dxcastupticket", releaseData.getDxCustomData());
                intent.putExtra("com.ixrezo.dxmediaName", mProduct.getTitleOriginal());
                intent.putExtra(Global.INTENT_EXTRA_PRODUCT_ID, mEpisodeId);
                intent.putExtra("isSeries", true);
                intent.putExtra(Global.INTENT_EXTRA_RELEASE_ID, releaseData.getReleaseID());
                intent.putExtra(Global.INTENT_EXTRA_WATCHED_DURATION, watchedDuration);
                intent.putExtra(Global.INTENT_EXTRA_PRODUCT, mSelectedEpisode);
                intent.putExtra(Global.INTENT_EXTRA_RIGHTS_URL, releaseData.getDrmRightsURL());
                intent.putExtra(Global.INTENT_EXTRA_PROXY_URL, releaseData.getProxyUrl());
                intent.putExtra(Global.INTENT_EXTRA_TOKEN, releaseData.getDrmToken());
                intent.putExtra(Global.INTENT_EXTRA_SHOW_FOLLOW_ME_DIALOG,true);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        } catch (Exception e) {
            DialogHelper.prepareErrorDialog(mContext, DialogHelper.ParseErrorCode, getResources().getString(R.string.title_unknown_error), getResources().getString(R.string.alert_unknown_error));
        }
    }

    /**
     * A separate listener keeps ticket replies away from the activity's onCompleted, which would
     * try to parse them as product details. Unlike that method, it does not check isPaused.
     */
    private final NetworkRequestListener networkRequestListener = new NetworkRequestListener() {
        @Override
        public void onCompleted(String s) {
            bindVodUrl(s);
        }

        @Override
        public void onServerError(ServiceError serviceError) {
            if(mProgress != null && mProgress.isShowing()){
                mProgress.dismiss();
            }
            DialogHelper.prepareDialog(mContext, serviceError);
        }
    };

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity first. When it came from the launcher, the
        // main activity is then started in a cleared new task, as the toolbar's home button does.
        super.onBackPressed();
        if(mComingFromLauncher){
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
