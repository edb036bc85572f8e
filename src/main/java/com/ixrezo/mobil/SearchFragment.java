/*
 * Searches products by keyword and category through paged JSON POST requests and shows the results
 * as cards in a grid. onViewCreated and setKeyword call doSearch, which sends a request with
 * mPageId. The reply reaches onCompleted and then bindProductList. The first page creates the list
 * and the adapter, and later pages are added to the list. Scrolling to the end raises mPageId and
 * searches again, and the mProductsLoading flag prevents overlapping requests. A keyword starting
 * with Global.INTENT_EXTRA_SWMW switches the server instead of searching. Tapping a card is passed
 * to the host activity through CategoryManagerInterface.
 */
package com.ixrezo.mobil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.ixrezo.mobil.helpers.DialogHelper;
import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.helpers.SPreferencesHelper;
import com.ixrezo.mobil.interfaces.CategoryManagerInterface;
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

public class SearchFragment extends Fragment implements NetworkRequestListener {
    Context mContext;
    CategoryManagerInterface mListener;
    int mImageThumbWidth, mImageThumbHeight;

    /**
     * Read from the SportCategoryScreenColumnCount resource. It sets the grid's column count and
     * is also the divisor in getColumnSize.
     */
    public int mColumnCount;
    /**
     * Variables for keeping keyword, category id and page id.
     */
    String mKeyword, mSearchCategoryId;
    /**
     * Page index starting at 1 and sent as pageId. setKeyword resets it to 1, and each scroll to
     * the end of the grid adds 1.
     */
    int mPageId = 1;
    /**
     * Variables which hold whether the screen is tablet view and whether products are loading.
     */
    boolean isTabletViewActive = false, mProductsLoading;

    /**
     * Components for showing informations similar to list and cards.
     */
    TextView mTvKeyword, mTvNotFound;
    GridView mGridView;
    ProgressBar mProgress;

    /**
     * Adapter and list for products.
     */
    AdapterForProducts mSearchAdapter;
    /**
     * Stays null until the first page arrives. bindProductList creates it at the same time as
     * mSearchAdapter, so whenever the list is non-null the adapter exists too.
     */
    List<Product> mProductList;

    public static SearchFragment newInstance(String key, String categoryId) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(Global.INTENT_EXTRA_SEARCH_KEYWORD, key);
        args.putString(Global.INTENT_EXTRA_SEARCH_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and doSearch then sends nothing until
        // setKeyword supplies a keyword.
        if (getArguments() != null) {
            mKeyword = getArguments().getString(Global.INTENT_EXTRA_SEARCH_KEYWORD);
            mSearchCategoryId = getArguments().getString(Global.INTENT_EXTRA_SEARCH_CATEGORY_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mContext = getActivity();
        View fragmentView = null;

        // The store flag chooses between two layouts, and the same flag picks the card layout in
        // AdapterForProducts.getView.
        if (!Global.isStoreActive(mContext))
            fragmentView = inflater.inflate(R.layout.fragment_search, container, false);
        else {
            fragmentView = inflater.inflate(R.layout.store_fragment_search, container, false);
        }

        mColumnCount = getResources().getInteger(R.integer.SportCategoryScreenColumnCount);
        isTabletViewActive = getResources().getBoolean(R.bool.IsTabletViewActive);

        mGridView = (GridView) fragmentView.findViewById(R.id.gvProducts);
        mGridView.setOnScrollListener(onScrollListenerForItems);
        mGridView.setOnItemClickListener(onItemClickListenerForItems);
        // The column width must be computed after mColumnCount and isTabletViewActive are read
        // above, because getColumnSize uses both.
        mGridView.setColumnWidth(getColumnSize());
        mGridView.setNumColumns(mColumnCount);

        mTvKeyword = (TextView) fragmentView.findViewById(R.id.tvKeyword);
        mTvNotFound = (TextView) fragmentView.findViewById(R.id.tvNotFound);
        mProgress = (ProgressBar) fragmentView.findViewById(R.id.pbSubCategory);

        // A saved keyword replaces the one from the arguments, so a keyword set later through
        // setKeyword is searched again after recreation.
        if (savedInstanceState != null) {
            mKeyword = savedInstanceState.getString("searchKeyword");
        }

        return fragmentView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Each new view starts a search with the current keyword; a recreated fragment starts
        // again from page 1.
        doSearch();
    }

    /**
     * This method saves {@link #mKeyword } into the mentioned Bundle instance when activity paused before.
     *
     * @param savedInstanceState Last saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The keyword is stored with putSerializable and read back with getString in onCreateView,
        // which works because a String is Serializable.
        savedInstanceState.putSerializable("searchKeyword", mKeyword);
        super.onSaveInstanceState(savedInstanceState);
    }

    private int getColumnSize() {
        int menuDrawerSize = getResources().getInteger(R.integer.TabletViewDrawerSize);
        int drawerSize = 0;

        int width = getResources().getDisplayMetrics().widthPixels;

        int size = 0;
        int columnSize = 0;

        int vBorder = 8;
        int vBorderSize = vBorder * 2;

        int hSpaceSize = 10;

        drawerSize = !isTabletViewActive ? 0 : menuDrawerSize;
        // Example with 2 columns on a phone: 16 for the outer borders, plus 10 for the one gap,
        // plus a drawer of 0, gives 26 before conversion. If CalculatePixel turns that into 78 on
        // a 1080-pixel screen, each column is (1080 - 78) / 2 = 501.
        size = vBorderSize + (mColumnCount - 1) * hSpaceSize + drawerSize;
        size = MenuHelper.CalculatePixel(mContext, size);
        // Integer division drops any remainder, so the columns together can be a few pixels
        // narrower than the space left.
        columnSize = (width - size) / mColumnCount;

        return columnSize;
    }

    public void doSearch() {
        // A null or blank keyword sends no request and leaves the grid as it is.
        if (!MenuHelper.IsNullOrWhiteSpace(mKeyword)) {
            if (mKeyword.startsWith(Global.INTENT_EXTRA_SWMW)) {
                switchPlatform();
            } else {
                // mProgress is null until onCreateView runs, and setKeyword can call this method
                // earlier.
                if (mProgress != null)
                    mProgress.setVisibility(View.VISIBLE);
                // Set before the request is sent, so onScroll cannot start a second request for
                // the next page while this one is pending.
                mProductsLoading = true;

                Map<String, String> postParam = new HashMap<>();
                postParam.put("categoryId", mSearchCategoryId);
                postParam.put("keyword", mKeyword);
                postParam.put("pageId", String.valueOf(mPageId));
                postParam.put("pageSize", "20");

                NetworkHelper nh = new NetworkHelper();
                nh.requestJsonPost(Global.URL_PRODUCT_SEARCH, new JSONObject(postParam), this);
            }
        }
    }

    public void setKeyword(String key) {
        mKeyword = key;
        if (mTvNotFound != null)
            mTvNotFound.setVisibility(View.GONE);
        // A new keyword starts again from page 1 with an emptied grid, so the results of the old
        // keyword aren't mixed with the new ones.
        mPageId = 1;
        if (mProductList != null) {
            mProductList.clear();
            mSearchAdapter.notifyDataSetChanged();
        }
        doSearch();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Product clicks are sent to the host activity, so it must implement
        // CategoryManagerInterface. Otherwise an error dialog is shown and mListener stays null.
        if (context instanceof CategoryManagerInterface) {
            mListener = (CategoryManagerInterface) context;
        } else {
            DialogHelper.prepareErrorDialog(context, "DP200001",
                    getResources().getString(R.string.title_unknown_error),
                    getResources().getString(R.string.alert_unknown_error));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private class AdapterForProducts extends BaseAdapter {
        @Override
        public int getCount() {
            return mProductList == null ? 0 : mProductList.size();
        }

        @Override
        public Object getItem(int position) {
            return mProductList != null ? mProductList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Product ids are parsed as longs, and -1 is returned while no list exists.
            long id = -1;
            if (mProductList != null)
                id = Long.parseLong(mProductList.get(position).getID());
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view keeps its ViewHolder in its tag, so findViewById runs only when a
            // card is first inflated.
            if (convertView == null) {
                if (!Global.isStoreActive(mContext))
                    convertView = View.inflate(mContext, R.layout.card_item_search_category_screen, null);
                else
                    convertView = View.inflate(mContext, R.layout.store_card_item_search_category_screen, null);

                holder = new ViewHolder();
                holder.imgThumb = (NetworkImageView) convertView.findViewById(R.id.imgLogo);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvLocal);
                holder.tvTitleOriginal = (TextView) convertView.findViewById(R.id.tvOriginal);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Product item = (Product) getItem(position);

            if (item != null) {
                holder.tvTitle.setText(item.getTitleRegional());
                holder.tvTitleOriginal.setText(item.getTitleOriginal());

                // The poster loads through the app-wide Volley ImageLoader, and setting a new URL
                // on a reused card replaces the old image.
                holder.imgThumb.setImageUrl(item.getPoster(), DigiPlayApp.getInstance().getImageLoader());
            }
            return convertView;
        }
    }

    /**
     * Holds the views of a product card.
     */
    static class ViewHolder {
        TextView tvTitle;
        TextView tvTitleOriginal;
        NetworkImageView imgThumb;
    }

    final AbsListView.OnScrollListener onScrollListenerForItems = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: with items 12 to 19 visible (first 12, visible 8) out of 20, 12 + 8 >= 20,
            // so page 2 is requested.
            boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
            // An empty grid also reports 0 + 0 >= 0, so without this check a request would fire
            // before any results arrive.
            loadMore = loadMore && totalItemCount > 0;
            if (loadMore && !mProductsLoading) {
                mPageId = mPageId + 1;
                doSearch();
            }
        }
    };

    final AdapterView.OnItemClickListener onItemClickListenerForItems = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Product item = (Product) parent.getItemAtPosition(position);
            // The product type string is parsed as an Integer to look up its ServiceProductType,
            // and the search category id goes along with the product.
            mListener.onProductClick(Enums.FragmentType.Search, mSearchCategoryId, item, null, Enums.ServiceProductType.get(Integer.valueOf(item.getProductType())));
        }
    };

    /**
     * Parses the products in the response and binds them to the view.
     *
     * @param prodResponse Result which returned from web service.
     */
    private void bindProductList(JSONObject prodResponse) {

        if (mProgress != null)
            mProgress.setVisibility(View.GONE);
        // Loading ends with the reply, also when it can't be read, so later pages still load.
        mProductsLoading = false;

        // A reply that couldn't be parsed ends here, after the spinner and the loading flag have
        // already been reset.
        if (prodResponse == null) {
            return;
        }

        JSONArray prods = null;
        try {
            // A reply without a "Products" array leaves the list and the grid unchanged.
            prods = prodResponse.getJSONArray("Products");
        } catch (JSONException e) {
            return;
        }
        try {
            Type listType;
            // The first page builds the list, the adapter and the grid binding. Later pages only
            // add their items and refresh the adapter.
            if (mProductList == null) {
                listType = new TypeToken<ArrayList<Product>>() {
                }.getType();
                mProductList = new Gson().fromJson(prods.toString(), listType);
                mSearchAdapter = new AdapterForProducts();
                mGridView.setAdapter(mSearchAdapter);
            } else {
                listType = new TypeToken<ArrayList<Product>>() {
                }.getType();
                // A page that parses to null adds nothing. An exception during parsing is caught
                // below and also leaves the list as it was.
                List<Product> tempList = new Gson().fromJson(prods.toString(), listType);
                if (tempList != null) {
                    mProductList.addAll(tempList);
                    mSearchAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Triggered when request returns a successful result from server.
     *
     * @param result Result returned from server.
     */
    @Override
    public void onCompleted(String result) {

        // A null result does nothing. Text that isn't valid JSON reaches bindProductList as null.
        if (result != null) {
            JSONObject response = null;
            try {
                response = new JSONObject(result);
            } catch (JSONException e) {
            }
            bindProductList(response);
        }
    }

    @Override
    public void onServerError(ServiceError error) {
        if (mProgress != null)
            mProgress.setVisibility(View.GONE);

        // The "not found" text appears only when the first page fails, so a failed later page
        // leaves the results already shown in place.
        if (mPageId == 1)
            mTvNotFound.setVisibility(View.VISIBLE);

        // The error code "MWERR2001" gets no dialog; every other server error is shown through
        // DialogHelper.
        if (!error.getErrorCode().equals("MWERR2001"))
            DialogHelper.prepareDialog(mContext, error);
    }

    private void switchPlatform() {
        try {
            // The server name is the text after the first "=", so "<prefix>=abc" gives "abc".
            // Without an "=", indexOf returns -1 and the whole keyword is sent.
            String reqPlatform = mKeyword.substring(mKeyword.indexOf("=") + 1);
            if (!MenuHelper.IsNullOrWhiteSpace(reqPlatform)) {
                Map<String, String> postParam = new HashMap<>();
                postParam.put("server", reqPlatform);

                NetworkHelper nh = new NetworkHelper();
                nh.requestJsonPost(Global.URL_SWTCH_MW, new JSONObject(postParam), networkRequestListenerForPlatform);
            }
        } catch (Exception ex) {
            Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private final NetworkRequestListener networkRequestListenerForPlatform = new NetworkRequestListener() {
        @Override
        public void onCompleted(String result) {

            try {
                // A reply without "ServerLink" throws JSONException, which is caught below, so
                // nothing changes.
                JSONObject req = new JSONObject(result);
                String sLink = req.getString("ServerLink");
                if (!(MenuHelper.IsNullOrWhiteSpace(sLink))) {
                    // The new server link is stored, user settings and all data are cleared, and
                    // IntroActivity starts with the link in a fresh task, so no screen of the old
                    // session stays on the back stack.
                    Global.prefMW = sLink;
                    SPreferencesHelper.removePreferences(mContext, SPreferencesHelper.SHARED_PREFS_USER_SETTINGS);
                    Global.clearData(mContext);
                    SPreferencesHelper.setLoginState(mContext, true);
                    Intent i = new Intent(mContext, IntroActivity.class);
                    i.putExtra(Global.INTENT_EXTRA_MW, sLink);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void onServerError(ServiceError error) {
            // Platform switch errors always show a dialog; unlike search errors, no error code is
            // excluded.
            DialogHelper.prepareDialog(mContext, error);
        }
    };
}
