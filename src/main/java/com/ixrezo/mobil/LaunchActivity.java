/*
 * Routes an incoming link or redirection URL to a category, movie or series screen, then finishes
 * itself. A redirection URL extra takes the product path: the segment after the default packet's
 * last path segment becomes a product id, which is looked up on the server. Otherwise the intent
 * data is used, and checkAppData either opens the main screen when the stored login state is true,
 * or makes sure init data and the category tree are cached. When data is missing, loading runs in
 * order: init request, then setInitData, then the categories request, then launchRelatedActivity.
 * Fields carry the link data, product id and loaded tree between these asynchronous callbacks.
 */
package com.ixrezo.mobil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixrezo.mobil.helpers.DeviceHelper;
import com.ixrezo.mobil.helpers.DialogHelper;
import com.ixrezo.mobil.helpers.InitHelper;
import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.helpers.SPreferencesHelper;
import com.ixrezo.mobil.models.AppTree;
import com.ixrezo.mobil.models.Category;
import com.ixrezo.mobil.models.InitData;
import com.ixrezo.mobil.models.MenuHelper;
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.models.ServiceError;
import com.ixrezo.mobil.utils.Enums;
import com.ixrezo.mobil.utils.Global;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the listener for the product lookup, while the init and category requests
 * use their own listener fields.
 */
public class LaunchActivity extends AppCompatActivity implements NetworkRequestListener {

    static final String TAG = "LaunchActivity";
    Context mContext;
    /**
     * Link data read by launchRelatedActivity; it is set only when no redirection URL was passed.
     */
    Uri mData;
    AppTree mAppTree;
    Category mDefaultPacket;
    InitData mInitData;
    boolean isLoginRequired;
    Product mProduct;
    /**
     * Set either from the redirection URL or from the link's second path segment, and read by
     * getProductDetail.
     */
    String mProductId;
    String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // When this extra is present, the intent data is ignored entirely.
        mUrl = getIntent().getStringExtra(Global.INTENT_EXTRA_REDIRECTION_URL);

        if (mUrl != null) {
            try {
                Uri urlUri = Uri.parse(mUrl);
                Uri defaultPacketUri = Uri.parse(Global.getDefaultPacket(mContext).getUrlPath());

                List<String> packetSegments = defaultPacketUri.getPathSegments();
                List<String> urlSegments = urlUri.getPathSegments();

                // A default packet URL with no path segments makes this index -1, so it throws and
                // the catch falls through to finish.
                String packetSegment = packetSegments.get(packetSegments.size() - 1);

                // The product id follows the default packet's last path segment in the redirection url
                int index = urlSegments.indexOf(packetSegment);

                if (index >= 0) {
                    // Example: a packet URL ending in "movies" and a redirection path of
                    // "movies/123" give index 0 and product id "123". If "movies" is the last
                    // segment, index + 1 throws and the activity finishes.
                    mProductId = urlSegments.get(index + 1);
                    getProductDetail();
                    // The lookup's callbacks finish the activity, so an error dialog still has a
                    // window.
                    return;
                }
            } catch (Exception e) {
            }


        } else {
            mData = getIntent().getData();
            // Without data nothing can open, so the activity finishes at once.
            if (mData == null) {
                finish();
                return;
            }
            // The path that opens a screen, or its callbacks once the link resolves, finishes
            // the activity.
            checkAppData();
            return;
        }
        // Reached when the packet segment is absent from the URL or parsing failed, so nothing
        // opens.
        finish();
    }

    /**
     * Reads the cached tree, packet and init data from Global before routing, so a warm start
     * needs no network call.
     */
    private void checkAppData() {
        mAppTree = Global.getAppTree(mContext);
        mDefaultPacket = Global.getDefaultPacket(mContext);
        mInitData = Global.getInitData(mContext);
        isLoginRequired = SPreferencesHelper.getLoginState(getApplicationContext());

        if (isLoginRequired) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // NEW_TASK with CLEAR_TASK replaces the whole existing task, so back does not return
            // to an earlier screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            // Either piece missing triggers the full reload, even if the other is cached.
            if (mInitData == null || mAppTree == null) {
                callInit();
            } else {
                launchRelatedActivity();
            }
        }
    }

    /**
     * Path segments map to category, then sub category or product id, then a child index. Any
     * exception, such as an empty path, is swallowed and nothing opens. Unless a product lookup
     * was sent, the activity finishes here.
     */
    private void launchRelatedActivity() {
        try {
            if (mAppTree != null) {
                List<String> pathSegments = mData.getPathSegments();

                Category category = null;
                Category childCategory = null;

                for (Category cat : mAppTree.getCategories()) {
                    // Both sides pass through MenuHelper.convertString before comparing, and the
                    // first matching category wins.
                    if (MenuHelper.convertString(cat.getName()).equals(MenuHelper.convertString(pathSegments.get(0)))) {
                        category = cat;
                        break;
                    }
                }

                if (category != null) {

                    // The matched category becomes the default packet and the stored user
                    // category, even if a deeper segment later fails to match.
                    Global.setDefaultPacket(mContext, category);

                    SPreferencesHelper.setUserDefaultCategory(getApplicationContext(), category.getID());

                    // A single segment, or a category with no children, opens the main screen
                    // instead.
                    if (pathSegments.size() > 1 && category.hasChild()) {

                        for (Category cat : category.getChildCategories()) {
                            if (MenuHelper.convertString(cat.getName()).equals(MenuHelper.convertString(pathSegments.get(1)))) {
                                childCategory = cat;
                                break;
                            }
                        }

                        // Second segment is not a sub category, so treat it as a product id
                        if (childCategory == null) {
                            mProductId = pathSegments.get(1);
                            getProductDetail();
                            return;
                        }

                        // Stays 0 when there is no third segment or no child matches, so the first
                        // sub category tab is selected.
                        int index = 0;
                        if (childCategory != null && childCategory.hasChild() && pathSegments.size() > 2) {

                            for (int i = 0; i < childCategory.getChildCategories().size(); i++) {

                                // Example: the path "movies/action/comedy" picks the movies
                                // category, then its action child, then comedy's position among
                                // action's children.
                                if (MenuHelper.convertString(childCategory.getChildCategories().get(i).getName()).equals(MenuHelper.convertString(pathSegments.get(2)))) {
                                    index = i;
                                    break;
                                }

                            }

                        }

                        Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
                        // childCategory is non-null here, because the null case returned above.
                        intent.putExtra(Global.INTENT_EXTRA_CATEGORY, childCategory);
                        intent.putExtra(Global.INTENT_EXTRA_SUB_CATEGORY_INDEX, index);
                        intent.putExtra(Global.INTENT_EXTRA_COMING_FROM_LAUNCHER, true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);


                    } else {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.putExtra(Global.INTENT_EXTRA_COMING_FROM_CATEGORY_SCREEN, true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                }

            }
        } catch (Exception e) {
        }
        // Also runs when no category matched or the tree is null, so the activity closes with
        // nothing opened.
        finish();
    }

    /**
     * Sends the device info JSON as the init body. If that JSON fails to parse, no request is
     * made.
     */
    public void callInit() {
        try {
            JSONObject jsonObject = new JSONObject(DeviceHelper.GetDeviceInfoAsJson(mContext));
            InitHelper init = new InitHelper(mContext);
            init.requestInit(Global.URL_INIT, jsonObject, networkRequestListener, false);
        } catch (JSONException e) {
        }
    }

    private final NetworkRequestListener networkRequestListener =
            new NetworkRequestListener() {
                @Override
                public void onCompleted(String result) {
                    InitData init;
                    try {
                        Gson gson = new Gson();
                        // A parse failure goes to the catch and finishes the activity without
                        // loading categories.
                        init = gson.fromJson(result, InitData.class);
                        setInitData(init);
                    } catch (Exception e) {
                        finish();
                    }
                }

                @Override
                public void onServerError(ServiceError error) {
                    // A server error leaves the activity open; a dialog is shown for every code
                    // except this one.
                    if (!error.getErrorCode().equals("MWERR2001")) {
                        DialogHelper.prepareDialog(mContext, error);
                    }
                }
            };

    /**
     * A forced update (error code MWERR0000 with the forced flag) rewrites the code and shows the
     * update dialog, and no categories are loaded, so routing stops there. Any other error shows a
     * dialog but still stores the data and continues loading.
     */
    private void setInitData(InitData initData) {
        if (initData.isHasError()) {
            if (initData.getError().getErrorCode().equals("MWERR0000") && initData.isIsForced()) {
                initData.getError().setErrorCode("DP10000");
                DialogHelper.prepareDialogForForceUpdate(mContext, initData.getError(), initData.getUpdateUrl());
            } else {
                DialogHelper.prepareDialog(mContext, initData.getError());
                mInitData = initData;
                Global.setInitData(mContext, initData);
                getCategories();
            }
        } else {
            Global.setInitData(mContext, initData);
            mInitData = initData;
            getCategories();
        }
    }

    private void getCategories() {
        // The body is null, and the reply goes to networkRequestListenerCategory.
        new NetworkHelper().requestJsonPost(Global.URL_CATEGORIES, null, networkRequestListenerCategory);
    }

    private final NetworkRequestListener networkRequestListenerCategory = new NetworkRequestListener() {
        @Override
        public void onCompleted(String result) {

            Gson gson = new Gson();
            try {
                // If parsing fails, mAppTree keeps its previous value. If that value is null,
                // launchRelatedActivity just finishes.
                mAppTree = gson.fromJson(result, AppTree.class);
                Global.setAppTree(mContext, mAppTree);
            } catch (Exception e) {
            }

            launchRelatedActivity();
        }

        @Override
        public void onServerError(ServiceError error) {
            if (!error.getErrorCode().equals("MWERR2001")) {
                DialogHelper.prepareDialog(mContext, error);
            }
        }
    };

    private void getProductDetail() {
        Map<String, String> postParam = new HashMap<>();
        postParam.put("productId", mProductId);
        // Posts {"productId": id}; the reply arrives at this activity's own onCompleted or
        // onServerError.
        new NetworkHelper().requestJsonPost(Global.URL_PRODUCT_BY_ID, new JSONObject(postParam), this);
    }

    @Override
    public void onCompleted(String result) {
        Gson gson = new Gson();

        try {
            JSONObject jsonObject = new JSONObject(result);
            // Only the first entry of "Products" is used; an empty array throws, and the activity
            // finishes without opening a screen.
            String productStr = jsonObject.getJSONArray("Products").getJSONObject(0).toString();
            mProduct = gson.fromJson(productStr, Product.class);

            Intent intent;
            // The product type string is parsed as an int. A match with SINGLE's code opens movie
            // details, and any other value opens series details.
            if (Integer.valueOf(mProduct.getProductType()) == Enums.ServiceProductType.SINGLE.getCode())
                intent = new Intent(mContext, MovieDetailActivity.class);
            else
                intent = new Intent(mContext, SeriesDetailActivity.class);
            intent.putExtra(Global.INTENT_EXTRA_PRODUCT, mProduct);
            intent.putExtra(Global.INTENT_EXTRA_PRODUCT_ID, mProduct.getID());
            intent.putExtra(Global.INTENT_EXTRA_COMING_FROM_LAUNCHER, true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } catch (Exception e) {
        }
        finish();
    }

    @Override
    public void onServerError(ServiceError error) {
        // Unlike the success path, this does not finish the activity.
        DialogHelper.prepareDialog(mContext, error);
    }

}
