/*
 * Shows the products of one category as a grid of poster cards and loads them from the products
 * service one page at a time as the user scrolls. The category id comes from the arguments bundle.
 * onCreateView sizes the columns, then either rebinds a list it already holds or asks for a page.
 * This fragment is its own NetworkRequestListener: onCompleted parses the reply and
 * bindProductList appends the products, while onServerError takes the page number back. The scroll
 * listener, the network callbacks and bindProductList share mProductList, mPageId and the two
 * loading flags.
 */
package com.ixrezo.mobil;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixrezo.mobil.helpers.DialogHelper;
import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.interfaces.CategoryManagerInterface;
import com.ixrezo.mobil.interfaces.MovieAdapterInterface;
import com.ixrezo.mobil.models.MenuHelper;
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.models.ServiceError;
import com.ixrezo.mobil.utils.DigiPlayApp;
import com.ixrezo.mobil.utils.Enums;
import com.ixrezo.mobil.utils.Global;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieGridViewFragment extends Fragment implements MovieAdapterInterface, NetworkRequestListener {

    SwipeRefreshLayout mSwipeRefreshLayout;
    GridView mGridView;
    AdapterForGalleries mMovieAdapter;
    CategoryManagerInterface mListener;
    Context mContext;
    /**
     * Products from every page received so far, in arrival order. It is null until the first page
     * is parsed, and a later onCreateView on the same instance rebinds it instead of asking again.
     */
    List<Product> mProductList;
    /**
     * Card image size in pixels, from getImageSize; the height is 1.3 times the width, so 200 px
     * wide gives 260 px tall after the int cast.
     */
    int mImageThumbWidth, mImageThumbHeight;
    String mCategoryId;
    public int mColumnCount;
    ProgressBar mProgress;
    boolean isTabletViewActive = false;
    /**
     * Set when a page request is sent and cleared once a page with items is bound, or after a
     * failed request once the end of the grid is out of view. The scroll listener checks it so
     * reaching the end does not send a second request while one is pending. An empty page or
     * MWERR2001 (no more items) leaves it set.
     */
    boolean mGalleriesLoading, mPageFailed;
    /**
     * The page number sent as "pageId", starting at 1. It is incremented before each follow-up
     * request, and taken back when that request fails so the same page is asked for again.
     */
    int mPageId = 1;

    public static MovieGridViewFragment newInstance(String catId) {
        final MovieGridViewFragment fragment = new MovieGridViewFragment();
        final Bundle args = new Bundle();
        args.putSerializable(Global.INTENT_EXTRA_CATEGORY_ID, catId);
        fragment.setArguments(args);
        return fragment;
    }

    public MovieGridViewFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.mCategoryId = getArguments().getString(Global.INTENT_EXTRA_CATEGORY_ID);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Both resources are read before getImageSize runs, because it divides by the column count
        // and adds the drawer width on tablets.
        this.mColumnCount = getResources().getInteger(R.integer.FilmCategoryScreenColumnCount);
        this.isTabletViewActive = getResources().getBoolean(R.bool.IsTabletViewActive);
        mContext = getActivity();
        if (!Global.isStoreActive(mContext)) {
            view = inflater.inflate(R.layout.fragment_subcategory_film_gv, container, false);
        } else {
            view = inflater.inflate(R.layout.store_fragment_subcategory_film_gv, container, false);
        }
        this.mGridView = (GridView) view.findViewById(R.id.gvGallery);
        this.mGridView.setOnScrollListener(this.onScrollListenerForItems);
        this.mGridView.setOnItemClickListener(onItemClickListenerForItems);
        this.mImageThumbWidth = this.getImageSize();
        this.mImageThumbHeight = (int) (1.3 * this.mImageThumbWidth);
        this.mGridView.setColumnWidth(this.getImageSize());
        this.mGridView.setNumColumns(mColumnCount);
        this.mProgress = (ProgressBar) view.findViewById(R.id.pbSubCategory);
        // With no category id nothing is requested and the grid stays empty. A non-empty list kept
        // from an earlier view gets a fresh adapter; otherwise page mPageId is requested.
        if (!MenuHelper.IsNullOrWhiteSpace(this.mCategoryId)) {
            if (mProductList != null && mProductList.size() != 0) {
                mMovieAdapter = new AdapterForGalleries();
                mGridView.setAdapter(mMovieAdapter);
            } else {
                getProducts();
            }
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement CategoryManagerInterface. If it does not, mListener stays null
        // and an error dialog with code DP200001 is prepared instead.
        if (context instanceof CategoryManagerInterface) {
            this.mListener = (CategoryManagerInterface) context;
        } else {
            DialogHelper.prepareErrorDialog(
                    this.mContext,
                    "DP200001", getResources().getString(
                            R.string.title_unknown_error),
                    getResources().getString(R.string.alert_unknown_error));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mListener = null;
    }

    /**
     * Splits the screen width evenly among the columns after removing fixed spacing in dp: 8
     * between each pair of columns, 8 on each side, and the drawer width on tablets. The dp total
     * is converted by MenuHelper.CalculatePixel before it is subtracted. For example, 3 columns
     * and no drawer give 16 + 16 = 32 dp; if that comes to 64 px on a 1080 px screen, each column
     * is (1080 - 64) / 3 = 338 px.
     */
    private int getImageSize() {
        int numberOfMarginSpace = 8 * (mColumnCount - 1);
        int contentPadding = 8 * 2; //8dp padding on both sides
        int drawerSize = 0;
        if (isTabletViewActive) {
            drawerSize = getResources().getInteger(R.integer.TabletViewDrawerSize);
        }
        int totalSpace = contentPadding + numberOfMarginSpace + drawerSize;
        int totalSpaceInPx = MenuHelper.CalculatePixel(this.mContext, totalSpace);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        return (screenWidth - totalSpaceInPx) / mColumnCount;
    }

    final AbsListView.OnScrollListener onScrollListenerForItems = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // The end is in view once first + visible reaches the total, e.g. 12 + 8 >= 20. The
            // totalItemCount > 0 test keeps an empty grid from paging before its first page
            // arrives.
            boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0;
            // A failed page is asked for again when the end comes back into view, not on the
            // layout passes while it stays there.
            if (!loadMore && mPageFailed) {
                mPageFailed = false;
                mGalleriesLoading = false;
            }
            if (loadMore && !mGalleriesLoading) {
                mPageId++;
                getProducts();
            }

        }
    };

    final AdapterView.OnItemClickListener onItemClickListenerForItems = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition goes through the adapter's getItem. The product type string is
            // parsed with Integer.valueOf, which throws NumberFormatException for a non-numeric
            // value, and is then mapped to a ServiceProductType.
            Product item = (Product) parent.getItemAtPosition(position);
            MovieGridViewFragment.this.mListener.onProductClick(Enums.FragmentType.Film, mCategoryId, item, null, Enums.ServiceProductType.get(Integer.valueOf(item.getProductType())));
        }
    };


    /**
     * Reads mProductList directly instead of holding its own copy, so adding to that list and
     * calling notifyDataSetChanged is enough to show a new page. A null list counts as empty.
     */
    @SuppressWarnings("unused")
    private class AdapterForGalleries extends BaseAdapter {
        @Override
        public int getCount() {
            //noinspection ConstantConditions
            return mProductList == null ? 0 : mProductList.size();
        }

        @Override
        public Object getItem(int position) {
            return mProductList != null ? mProductList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return mProductList != null ? Long.parseLong(MovieGridViewFragment.
                    this.mProductList.get(position).getID()) : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New card views are inflated from the store or non-store layout and their image is
            // given the computed thumbnail size. Recycled views reuse the holder kept in their
            // tag, so each card view runs findViewById only once.
            if (convertView == null) {
                if (!Global.isStoreActive(mContext)) {
                    convertView = View.inflate(
                            mContext,
                            R.layout.card_item_filmgv_category_screen, null);
                } else {
                    convertView = View.inflate(
                            mContext,
                            R.layout.store_card_item_filmgv_category_screen, null);
                }
                holder = new ViewHolder();
                holder.imgThumb = (NetworkImageView) convertView.findViewById(R.id.imgCard);
                holder.imgThumb.setLayoutParams(new LinearLayout.LayoutParams(
                        mImageThumbWidth, mImageThumbHeight));
                holder.tvCaption = (TextView) convertView
                        .findViewById(R.id.titleCard);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Product item = (Product) getItem(position);
            if (item != null) {
                holder.tvCaption.setText(item.getTitleRegional());
                // The URL is set on every bind, so a recycled card shows the new product's poster
                // and not the old one.
                holder.imgThumb.setImageUrl(item.getPoster(), DigiPlayApp.getInstance().getImageLoader());
            }
            return convertView;
        }
    }

    static class ViewHolder {
        NetworkImageView imgThumb;
        TextView tvCaption;
    }

    private void refreshContent() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Appends the "Products" array of a response to the grid. A null response, a missing array or
     * any parse exception returns early and leaves mGalleriesLoading set, so scrolling asks for no
     * further page. The first page builds mProductList with Gson and attaches a new adapter; later
     * pages are added to the end of it.
     */
    private void bindProductList(JSONObject prodResponse) {
        if (prodResponse != null) {
            JSONArray prods;
            try {
                prods = prodResponse.getJSONArray("Products");
            } catch (JSONException e) {
                return;
            }
            try {
                if (mProductList == null) {
                    Type listType = new TypeToken<ArrayList<Product>>() {
                    }.getType();
                    mProductList = new Gson().fromJson(prods.toString(), listType);
                    mMovieAdapter = new AdapterForGalleries();
                    mGridView.setAdapter(mMovieAdapter);
                } else {
                    Type listType = new TypeToken<ArrayList<Product>>() {
                    }.getType();
                    List<Product> tempList = new Gson().fromJson(prods.toString(), listType);
                    if (tempList != null) {
                        mProductList.addAll(tempList);
                        mMovieAdapter.notifyDataSetChanged();
                    }
                }
                mGalleriesLoading = prods.length() == 0;
            } catch (Exception ex) {
                return;
            }
        }
    }

    @Override
    public void MovieAdapterCallback(String msg, int position) {

    }

    /**
     * Marks a request as pending before posting, so scroll events that arrive during the request
     * do not start another. The body holds string values, such as categoryId "12", pageId "2" and
     * pageSize "20". The reply comes back to onCompleted or onServerError.
     */
    private void getProducts() {
        mProgress.setVisibility(View.VISIBLE);
        mGalleriesLoading = true;
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("categoryId", this.mCategoryId);
        postParam.put("pageId", String.valueOf(mPageId));
        postParam.put("pageSize", "20");
        NetworkHelper mNetworkHelper = new NetworkHelper();
        mNetworkHelper.requestJsonPost(Global.URL_PRODUCTS, new JSONObject(postParam), this);
    }

    /**
     * A reply that is not valid JSON leaves response null, which bindProductList ignores. A null
     * result skips binding. In both cases the only other effect is that the progress bar is
     * hidden.
     */
    @Override
    public void onCompleted(String result) {
        this.mProgress.setVisibility(View.GONE);
        if (result != null) {
            JSONObject response = null;
            try {
                response = new JSONObject(result);
            } catch (JSONException e) {
            }
            this.bindProductList(response);
        }
    }

    @Override
    public void onServerError(ServiceError error) {
        this.mProgress.setVisibility(View.GONE);
        // Error code "MWERR2001" is the one server error shown without a dialog; it ends the
        // paging. After any other error scrolling back to the end asks for the same page again.
        if (!error.getErrorCode().equals("MWERR2001")) {
            mPageFailed = true;
            if (mPageId > 1)
                mPageId--;
            DialogHelper.prepareDialog(this.mContext, error);
        }
    }
}
