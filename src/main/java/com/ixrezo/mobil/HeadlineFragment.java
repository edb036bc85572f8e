/*
 * Shows one showcase banner image and turns a tap on it into navigation by the banner's URI path.
 * The first path segment selects a top-level category from the app tree, which becomes the default
 * packet and the user's default category. A second segment names a child category opened in
 * CategoryActivity, with an optional third segment choosing its tab. When no child matches, the
 * second segment is treated as a product id, fetched by POST, and the response opens a movie or
 * series detail screen. Each tap with a non-blank URI also sends an analytics event.
 */
package com.ixrezo.mobil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixrezo.mobil.helpers.DialogHelper;
import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.helpers.SPreferencesHelper;
import com.ixrezo.mobil.interfaces.HeaderInterface;
import com.ixrezo.mobil.models.AppTree;
import com.ixrezo.mobil.models.Category;
import com.ixrezo.mobil.models.Headline;
import com.ixrezo.mobil.models.MenuHelper;
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.models.ServiceError;
import com.ixrezo.mobil.utils.DigiPlayApp;
import com.ixrezo.mobil.utils.Enums;
import com.ixrezo.mobil.utils.Global;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeadlineFragment extends Fragment implements NetworkRequestListener {

    public NetworkImageView mImageView;
    public Headline.Item mItem;
    ImageLoader mImageLoader;
    Context mContext;
    private HeaderInterface mListener;
    List<String> segments;
    List<String> packetSegments;
    AppTree mAppTree;
    String mProductId;
    Product mProduct;
    private Tracker mGaTracker;

    /**
     * The item is stored as Serializable under "Item", the key onCreateView reads back, so it
     * survives re-creation of the fragment.
     */
    public static HeadlineFragment newInstance(Headline.Item item) {
        HeadlineFragment myFragment = new HeadlineFragment();

        Bundle args = new Bundle();
        args.putSerializable("Item", item);
        myFragment.setArguments(args);

        return myFragment;
    }

    public HeadlineFragment() {
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frame = inflater.inflate(R.layout.card_item_headline, container, false);
        Bundle args = getArguments();
        mContext = getActivity();
        // The cast requires the application object to be DigiPlayApp, which also supplies the
        // shared ImageLoader used below.
        mGaTracker = ((DigiPlayApp) mContext.getApplicationContext()).getTracker();
        mItem = (Headline.Item) args.getSerializable("Item");
        mImageView = (NetworkImageView) frame.findViewById(R.id.imgCardHeadLine);
        mImageView.setImageUrl(mItem.getImagePath(), DigiPlayApp.getInstance().getImageLoader());
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MenuHelper.IsNullOrWhiteSpace(mItem.getUri())) {
                    Uri uri = Uri.parse(mItem.getUri());
                    Uri packetUri = Uri.parse(Global.getDefaultPacket(mContext).getUrlPath());
                    packetSegments = packetUri.getPathSegments();
                    // Uri.getPathSegments splits the path, so a URI with path /sport/football
                    // yields [sport, football]. The analytics event is sent after
                    // launchRelatedActivity even when no category matches.
                    segments = uri.getPathSegments();
                    launchRelatedActivity();
                    sendGoogleAnalytics(mItem.getTitle());
                }
            }
        });
        return frame;
    }

    public void sendGoogleAnalytics(String label) {
        mGaTracker.send(new HitBuilders.EventBuilder().setCategory("Showcase").setAction("Click").setLabel(label).build());
    }

    /**
     * Relies on segments having been set by the click handler just before this call; a missing app
     * tree or empty path does nothing.
     */
    private void launchRelatedActivity() {
        mAppTree = Global.getAppTree(mContext);
        if (mAppTree == null || segments == null || segments.size() <= 0) {
            return;
        }
        Category mCategory = null;
        for (Category cat : mAppTree.getCategories()) {
            // Both names pass through MenuHelper.convertString before comparing, and the first
            // match wins; with no match nothing happens at all.
            if (MenuHelper.convertString(cat.getName()).equals(MenuHelper.convertString(segments.get(0)))) {
                mCategory = cat;
                break;
            }
        }

        if (mCategory != null) {
            // Stored before branching, so the MainActivity path below also starts from the chosen
            // category.
            Global.setDefaultPacket(mContext, mCategory);
            SPreferencesHelper.setUserDefaultCategory(mContext, mCategory.getID());
            // With only one segment, or a category without children, the app restarts at
            // MainActivity instead.
            if (segments.size() > 1 && mCategory.hasChild()) {
                Category mChildCategory = null;
                int index = 0;
                for (Category cat : mCategory.getChildCategories()) {
                    if (MenuHelper.convertString(cat.getName()).equals(MenuHelper.convertString(segments.get(1)))) {
                        mChildCategory = cat;
                        break;
                    }
                }
                // No matching sub category: the second segment is treated as a product id
                if (mChildCategory == null) {
                    mProductId = segments.get(1);
                    getProductDetail();
                    return;
                }
                // index stays 0 when there is no third segment or no child name matches it, so the
                // first tab opens. For [sport, football, live] it becomes the position of "live"
                // among football's children.
                if (mChildCategory.hasChild() && segments.size() > 2) {
                    for (int i = 0; i < mChildCategory.getChildCategories().size(); i++) {
                        if (MenuHelper.convertString(mChildCategory.getChildCategories().get(i).getName()).equals(MenuHelper.convertString(segments.get(2)))) {
                            index = i;
                            break;
                        }
                    }
                }
                Intent intent = new Intent(mContext, CategoryActivity.class);
                intent.putExtra(Global.INTENT_EXTRA_CATEGORY, mChildCategory);
                intent.putExtra(Global.INTENT_EXTRA_SUB_CATEGORY_INDEX, index);
                // These flags clear the current task so the new activity becomes the root of a
                // fresh stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * The answer arrives in onCompleted or onServerError because this fragment is passed as the
     * listener.
     */
    private void getProductDetail() {
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("productId", mProductId);
        NetworkHelper networkHelper = new NetworkHelper();
        networkHelper.requestJsonPost(Global.URL_PRODUCT_BY_ID, new JSONObject(postParam), this);
    }

    @Override
    public void onCompleted(String result) {
        // Any failure here, such as no "Products" array, an empty array or a non-numeric type,
        // lands in the catch block and opens nothing.
        try {
            Gson gson = new Gson();
            JSONObject jsObject = new JSONObject(result);
            JSONArray jsArray = jsObject.getJSONArray("Products");
            mProduct = gson.fromJson(jsArray.getJSONObject(0).toString(), Product.class);
            Intent intent;
            // Only a type equal to the SINGLE code opens MovieDetailActivity; every other value
            // opens SeriesDetailActivity.
            if (Integer.valueOf(mProduct.getProductType()) == Enums.ServiceProductType.SINGLE.getCode()) {
                intent = new Intent(mContext, MovieDetailActivity.class);

            } else {
                intent = new Intent(mContext, SeriesDetailActivity.class);

            }
            intent.putExtra(Global.INTENT_EXTRA_PRODUCT, mProduct);
            intent.putExtra(Global.INTENT_EXTRA_PRODUCT_ID, mProduct.getID());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    @Override
    public void onServerError(ServiceError error) {
        // Unlike the guide screen, no error code is filtered out here; every error is passed to
        // DialogHelper.
        DialogHelper.prepareDialog(mContext, error);
    }
}
