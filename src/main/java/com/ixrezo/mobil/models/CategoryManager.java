/*
 * Shows one category section as a fragment, picking its layout from the fragment type passed in
 * its arguments. Header shows a carousel of headline pages, Sport shows a match grid with optional
 * category radio tabs, and the other types show a RecyclerView of products, channels,
 * recommendations or resumable items. getContent picks a request by type and posts it through
 * NetworkHelper with this fragment as listener; onCompleted and onServerError then update the
 * views through bindProductList. The scroll listener, the request methods and the server callbacks
 * share the paging state pageNumber, isLoading and mProductList. Clicks from adapters and the grid
 * send an analytics screen view where shown, then go to the host activity through
 * CategoryManagerInterface.
 */
package com.ixrezo.mobil.models;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixrezo.mobil.ContentFragment;
import com.ixrezo.mobil.HeadlineFragment;
import com.ixrezo.mobil.R;
import com.ixrezo.mobil.adapters.ContinueAdapter;
import com.ixrezo.mobil.adapters.HeadlineAdapter;
import com.ixrezo.mobil.adapters.MatchAdapter;
import com.ixrezo.mobil.adapters.MovieAdapter;
import com.ixrezo.mobil.adapters.TvAdapter;
import com.ixrezo.mobil.helpers.DialogHelper;
import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.interfaces.CategoryManagerInterface;
import com.ixrezo.mobil.interfaces.MovieAdapterInterface;
import com.ixrezo.mobil.interfaces.TvAdapterInterface;
import com.ixrezo.mobil.utils.DigiPlayApp;
import com.ixrezo.mobil.utils.Enums;
import com.ixrezo.mobil.utils.Global;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click callback for the movie and TV adapters and as the listener for its own
 * network requests, so every response comes back through onCompleted or onServerError.
 */
public class CategoryManager extends Fragment implements MovieAdapterInterface, TvAdapterInterface, NetworkRequestListener {

    View mainFrame;
    FragmentManager mFragmentManager;

    ViewPager mVPHeadline;
    TextView mHeadlineTitle;
    CirclePageIndicator mCirclePageIndicator;
    /**
     * Indexes line up with the headline pages, so a page position also reads its title from this
     * list.
     */
    List<Headline.Item> mHeadlineItemList;
    HeadlineAdapter mAdapterHeadline;

    /**
     * Filled only for the Tv type, and replaced as a whole on each channel response.
     */
    List<Channel> mChannelList;
    ContinueAdapter mAdapterContinue;

    TextView mTvEmptyList;
    RecyclerView mRecV;
    TextView mTvTitle;
    ProgressBar mProgress;
    RelativeLayout mRlMatches;
    GridView mGridView;
    /**
     * Blocks the scroll listener from starting another request while one is running. Each request
     * method sets it; a bind or an error other than MWERR2001 clears it.
     */
    boolean isLoading = false;
    LinearLayoutManager mLMForRec;
    MovieAdapter mAdapterMovie;
    MatchAdapter mAdapterMatch;
    /**
     * Shared by every type except Tv. Null means nothing is loaded yet, which bindProductList uses
     * to choose between creating an adapter and adding to the existing list.
     */
    List<Product> mProductList;
    /**
     * One-based page index sent as pageId. The scroll listener raises it before a request, and
     * onServerError lowers it again after a failure.
     */
    int pageNumber = 1;
    TvAdapter mAdapterTv;

    RadioGroup mRgOrganization;
    HorizontalScrollView mHsvOrganization;

    /**
     * Starts from the arguments. For Sport it is replaced by the first tab's id and then by
     * whichever radio tab is clicked.
     */
    String mCategoryId;
    /**
     * Seed product for recommendation requests; when it is blank, the recommendation path falls
     * back to a category request.
     */
    String mProductId;
    Enums.ProductType mProductType;
    Enums.FragmentType mType;
    ViewPager mPager;
    TabHost mTabHost;
    HorizontalScrollView mTabsHorizontalScrollView;
    ContentPagerAdapter mContentPagerAdapter;
    Context mContext;
    Headline mHeadline;
    String mCategoryName;
    List<Category> mTabCats;
    Category mCategory;
    /**
     * Read from resources in the Sport branch only; getColumnSize and adaptViewHeight both divide
     * by it.
     */
    int mColumnCount;
    /**
     * Set in onCreate and cleared in adaptViewHeight, so onFragmentReady is sent once per fragment
     * instance.
     */
    boolean isFirstLoad;
    boolean isTabletViewActive = false;

    // Defines a Listener var that contains a reference to the containing Activity
    // for communicating events
    CategoryManagerInterface mListener;

    /**
     * Taken from the application object in onCreate; every analytics call on it sits inside a try
     * that discards failures.
     */
    private Tracker mGaTracker;


    /**
     * Factory for sections that need no preloaded list. ProdType is not stored, so onCreate reads
     * the Bundle default of 0 for it.
     */
    public static CategoryManager newInstance(List<Category> tabs, String catName, String catId, Headline headline, Enums.FragmentType type) {
        CategoryManager myFragment = new CategoryManager();

        Bundle args = new Bundle();
        args.putString("CatName", catName);
        args.putString("CatId", catId);
        // The cast needs a List that is also Serializable, such as ArrayList; any other
        // implementation throws ClassCastException here.
        args.putSerializable("Tabs", (Serializable) tabs);
        args.putSerializable("Headlines", headline);
        args.putInt("Type", type.getCode());
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Factory for recommendation sections. It adds a preloaded first page, the seed product id and
     * the product type, which onCreateView uses to pick the layout.
     */
    public static CategoryManager newInstance(List<Category> tabs, String catName, String catId, Headline headline, Enums.FragmentType type,
                                              List<Product> recList, String prodId, Enums.ProductType prodType) {
        CategoryManager myFragment = new CategoryManager();

        Bundle args = new Bundle();
        args.putString("CatName", catName);
        args.putString("CatId", catId);
        args.putSerializable("Tabs", (Serializable) tabs);
        args.putSerializable("Headlines", headline);
        args.putInt("Type", type.getCode());
        args.putSerializable("RecList", (Serializable) recList);
        args.putString("ProdId", prodId);
        args.putInt("ProdType", prodType.getCode());
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Copies the factory arguments into fields before onCreateView runs. Missing keys give null
     * for objects and 0 for ints.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mCategory = (Category) args.getSerializable("Category");
            mTabCats = (List<Category>) args.getSerializable("Tabs");
            mType = Enums.FragmentType.get(args.getInt("Type"));
            mHeadline = (Headline) args.getSerializable("Headlines");
            mCategoryId = args.getString("CatId");
            mCategoryName = args.getString("CatName");
            mProductList = (List<Product>) args.getSerializable("RecList");
            mProductId = args.getString("ProdId");
            mProductType = Enums.ProductType.get(args.getInt("ProdType"));
        }

        // This flag does two jobs: it adds the drawer width to the grid's reserved space, and it
        // keeps film recommendations horizontal in landscape.
        isTabletViewActive = getResources().getBoolean(R.bool.IsTabletViewActive);
        mContext = getActivity();
        mFragmentManager = getChildFragmentManager();
        isFirstLoad = true;
        // The cast requires the application class to be DigiPlayApp.
        mGaTracker = ((DigiPlayApp) mContext.getApplicationContext()).getTracker();
    }

    /**
     * Inflates one of several layouts by mType. For Store mode, where one exists, it uses the
     * store variant, binds the views that layout has, and then either binds data already held or
     * starts the first request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        if (mType == Enums.FragmentType.Sport || mType == Enums.FragmentType.Header) {

            if (mType == Enums.FragmentType.Header) {
                if (!Global.isStoreActive(mContext)) {
                    mainFrame = inflater.inflate(R.layout.fragment_category_headline, container, false);
                } else {
                    mainFrame = inflater.inflate(R.layout.store_fragment_category_headline, container, false);
                }


                mProgress = (ProgressBar) mainFrame.findViewById(R.id.pbHeadline);
                mVPHeadline = (ViewPager) mainFrame.findViewById(R.id.vpHeadline);
                mHeadlineTitle = (TextView) mainFrame.findViewById(R.id.tvHeadTitle);
                mCirclePageIndicator = (CirclePageIndicator) mainFrame.findViewById(R.id.cpiHeadline);

                // Header data comes entirely from the arguments, so no request is made and the
                // progress bar is hidden at once.
                mHeadlineItemList = mHeadline.getItems();

                mProgress.setVisibility(View.GONE);

                if (mHeadlineItemList != null && mHeadlineItemList.size() > 0) {

                    // Pages are built in list order, so pager position i maps to
                    // mHeadlineItemList.get(i).
                    Vector<android.support.v4.app.Fragment> list = new Vector<>();
                    for (int i = 0; i < mHeadlineItemList.size(); i++) {

                        list.add(HeadlineFragment.newInstance(mHeadlineItemList.get(i)));
                    }

                    mAdapterHeadline = new HeadlineAdapter(mFragmentManager, list);

                    mVPHeadline.setAdapter(mAdapterHeadline);
                    mVPHeadline.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Keeps the title under the pager in step with the page the user
                            // swipes to.
                            mHeadlineTitle.setText(mHeadlineItemList.get(position).getTitle());
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    // The indicator starts on page 0, and the title for page 0 is set directly so
                    // it shows before any page change.
                    mCirclePageIndicator.setViewPager(mVPHeadline, 0);
                    mHeadlineTitle.setText(mHeadlineItemList.get(0).getTitle());
                }

            } else {


                // The column count must be known before getColumnSize, setNumColumns and the row
                // arithmetic in adaptViewHeight.
                mColumnCount = getResources().getInteger(R.integer.SportCategoryScreenColumnCount);


                mainFrame = inflater.inflate(R.layout.fragment_category_sport_gv, container, false);
                mProgress = (ProgressBar) mainFrame.findViewById(R.id.pbSubCategory);
                mTvEmptyList = (TextView) mainFrame.findViewById(R.id.tvNotFound);

                mTvTitle = (TextView) mainFrame.findViewById(R.id.tvTitle);
                mHsvOrganization = (HorizontalScrollView) mainFrame.findViewById(R.id.hsvOrganization);
                mRgOrganization = (RadioGroup) mainFrame.findViewById(R.id.rgOrganization);
                mGridView = (GridView) mainFrame.findViewById(R.id.gvGallery);
                mRlMatches = (RelativeLayout) mainFrame.findViewById(R.id.rlMatches);


                // Column width is computed in pixels from the screen width minus fixed gaps; see
                // getColumnSize.
                mGridView.setColumnWidth(getColumnSize());
                mGridView.setNumColumns(mColumnCount);
                mGridView.setOnItemClickListener(onItemClickListenerForItems);

                // With more than one sub-category, each gets a radio button in a horizontal strip;
                // with exactly one, only its name is shown as a title.
                if (mTabCats.size() > 1) {
                    mTvTitle.setVisibility(View.GONE);
                    mHsvOrganization.setVisibility(View.VISIBLE);
                    mRgOrganization.setVisibility(View.VISIBLE);

                    RadioButton btn;
                    for (Category tabCat : mTabCats) {
                        btn = new RadioButton(getActivity());
                        btn.setText(tabCat.getName());
                        // The category id rides on the button's tag under a resource key, and the
                        // organization click listener reads it back to choose what to load.
                        btn.setTag(R.string.product_button_id, tabCat.getID());
                        btn.setBackground(getResources().getDrawable(R.drawable.rb_custom_background));
                        btn.setGravity(Gravity.CENTER);
                        btn.setButtonDrawable(R.drawable.rb_null_selector);
                        // The first matching state row wins: pressed or checked text is white, and
                        // the empty row is the fallback for all other states.
                        btn.setTextColor(new ColorStateList(
                                new int[][]{
                                        new int[]{android.R.attr.state_pressed},
                                        new int[]{android.R.attr.state_checked},
                                        new int[]{}

                                },
                                new int[]{
                                        Color.WHITE,
                                        Color.WHITE,
                                        ContextCompat.getColor(mContext, R.color.colorSecondary),
                                }
                        ));
                        btn.setOnClickListener(mOnClickListenerOrganization);

                        // Converts 12dp to pixels once per button and uses it for padding on all
                        // sides and as the right margin between buttons.
                        int pad = MenuHelper.CalculatePixel(mContext, 12);

                        btn.setPadding(pad, pad, pad, pad);

                        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, pad, 0);
                        btn.setLayoutParams(params);

                        mRgOrganization.addView(btn);
                    }

                    ((RadioButton) mRgOrganization.getChildAt(0)).setChecked(true);

                } else {
                    mRgOrganization.setVisibility(View.GONE);
                    mHsvOrganization.setVisibility(View.GONE);
                    mTvTitle.setVisibility(View.VISIBLE);
                    mTvTitle.setText(mTabCats.get(0).getName());
                }

                // The first request uses the first tab, which matches the button checked just
                // above.
                mCategoryId = mTabCats.get(0).getID();
                // Analytics failures are discarded so they cannot stop the content request below.
                try {
                    mGaTracker.setScreenName("/" + Global.getDefaultPacket(mContext).getName() + "/" + mTabCats.get(0).getName());
                    mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());
                }
                catch (Exception ex) {
                }

                // Sport has no scroll listener, so this is the only automatic request; further
                // loads come from tab clicks.
                getContent();

            }

        } else {



            // Lists scroll sideways by default; only film recommendations in landscape on a
            // non-tablet layout switch to vertical.
            mLMForRec = new LinearLayoutManager(mContext);
            mLMForRec.setOrientation(LinearLayoutManager.HORIZONTAL);

            if (mType == Enums.FragmentType.Film) {
                if (!Global.isStoreActive(mContext)) {
                    mainFrame = inflater.inflate(R.layout.fragment_category_film, container, false);
                } else {
                    mainFrame = inflater.inflate(R.layout.store_fragment_category_film, container, false);
                }

            } else if (mType == Enums.FragmentType.Tv) {
                mainFrame = inflater.inflate(R.layout.fragment_category_tv, container, false);
            } else if (mType == Enums.FragmentType.Recommendation) {

                // A null product type selects the dashboard recommendation layout; Film and any
                // other type each have their own layout.
                if (mProductType == null) {

                    mainFrame = inflater.inflate(R.layout.fragment_category_recommendation_dashboard, container, false);

                } else if (mProductType == Enums.ProductType.Film) {

                    if (!Global.isStoreActive(mContext)) {
                        mainFrame = inflater.inflate(R.layout.fragment_category_recommendation, container, false);
                    } else {
                        mainFrame = inflater.inflate(R.layout.store_fragment_category_recommendation, container, false);
                    }


                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (!isTabletViewActive) {
                            mLMForRec.setOrientation(LinearLayoutManager.VERTICAL);
                        }
                    }
                } else {
                    if (!Global.isStoreActive(mContext)) {
                        mainFrame = inflater.inflate(R.layout.fragment_category_recommendation_series, container, false);
                    } else {
                        mainFrame = inflater.inflate(R.layout.store_fragment_category_recommendation_series, container, false);
                    }

                }
            } else if (mType == Enums.FragmentType.Continue) {
                if (!Global.isStoreActive(mContext)) {
                    mainFrame = inflater.inflate(R.layout.fragment_category_continue, container, false);
                } else {
                    mainFrame = inflater.inflate(R.layout.store_fragment_category_continue, container, false);
                }

            } else {
                if (!Global.isStoreActive(mContext)) {
                    mainFrame = inflater.inflate(R.layout.fragment_category_film, container, false);
                } else {
                    mainFrame = inflater.inflate(R.layout.store_fragment_category_film, container, false);
                }

            }

            // Every layout in this branch must provide views with ids tvTitle, pbProduct and
            // rwList, because they are bound without checks.
            mTvTitle = (TextView) mainFrame.findViewById(R.id.tvTitle);
            mProgress = (ProgressBar) mainFrame.findViewById(R.id.pbProduct);
            mRecV = (RecyclerView) mainFrame.findViewById(R.id.rwList);

            // Remove item change animation
            mRecV.getItemAnimator().setChangeDuration(0);

            // A change duration of 0 stops rows from cross-fading when notifyDataSetChanged
            // rebinds them after a page is appended.
            mRecV.setLayoutManager(mLMForRec);

            // Channels load as one unpaged list, so only the other types load more pages on
            // scroll.
            if (mType != Enums.FragmentType.Tv) {
                mRecV.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        int lastVisibleItemPosition = mLMForRec.findLastVisibleItemPosition();
                        // Loads the next page once the last item is in view. With 20 items and
                        // last visible position 19, 20 <= 20 holds, so pageNumber goes from 1 to 2
                        // and page 2 is requested; isLoading keeps further scroll events from
                        // repeating it.
                        if (mProductList.size() <= (lastVisibleItemPosition + 1) && !isLoading) {
                            Log.d("onScroll", "listCount: " + mProductList.size() + " --- " + "LastVisiblePosition: " + lastVisibleItemPosition);
                            pageNumber++;
                            Log.d("onScroll", "pageId: " + pageNumber);
                            getContent();
                        }
                    }
                });
            }
            // Kept hidden until a bind step fills it and makes it visible.
            mRecV.setVisibility(View.GONE);

            mTvTitle.setText(mCategoryName);

            // A preloaded list is shown without a request. Otherwise the seed product id is
            // cleared first, so the first recommendation request takes the category branch in
            // getProductsByProductId.
            if (mProductList != null) {
                bindRecommendedFirstItems();
            } else {
                mProductId = null;
                getContent();
            }

        }

        return mainFrame;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The container activity must implement the callback interface;
        // otherwise an error dialog is shown
        if (context instanceof CategoryManagerInterface) {
            mListener = (CategoryManagerInterface) context;
        } else {
            DialogHelper.prepareErrorDialog(mContext, "DP200001", getResources().getString(R.string.title_unknown_error), getResources().getString(R.string.alert_unknown_error));
        }
    }

    /**
     * Clearing mListener here means adaptViewHeight, which checks for null, no longer reports to
     * the activity after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Shows the list from the arguments with the recommendation style of MovieAdapter, and makes
     * no network call.
     */
    private void bindRecommendedFirstItems() {
        mProgress.setVisibility(View.VISIBLE);
        mAdapterMovie = new MovieAdapter(mContext, mProductList, this, Enums.MenuType.Recommendation);
        mAdapterMovie.setHasStableIds(true);
        mRecV.setAdapter(mAdapterMovie);
        // The preloaded list counts as the first page; the scroll listener increments before
        // requesting, so the first scroll fetch sends pageId 2.
        mProgress.setVisibility(View.GONE);
        mRecV.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter position indexes mProductList directly. The product type string is parsed as an
     * integer to choose the Single or Series analytics path, and the same value is passed to the
     * host with the product.
     */
    @Override
    public void MovieAdapterCallback(String msg, int position) {
        Product prod = mProductList.get(position);

        // Track product screen view
        try {
            if (Enums.ServiceProductType.get(Integer.valueOf(prod.getProductType())) == Enums.ServiceProductType.SINGLE) {
                mGaTracker.setScreenName("/" + Global.getDefaultPacket(mContext).getName() + "/" + mCategoryName + "/Product/Single/" + prod.getTitleRegional() + " - " + prod.getTitleOriginal());
            } else {
                mGaTracker.setScreenName("/" + Global.getDefaultPacket(mContext).getName() + "/" + mCategoryName + "/Product/Series/" + prod.getTitleRegional() + " - " + prod.getTitleOriginal());
            }

            mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        catch (Exception ex) { }

        mListener.onProductClick(mType, mCategoryId, prod, null, Enums.ServiceProductType.get(Integer.valueOf(prod.getProductType())));

    }

    /**
     * Puts the loaded channel list into Global before navigating. openGuide sends the Guide
     * fragment type in place of this section's own type.
     */
    @Override
    public void TvAdapterCallback(Channel channel, boolean openGuide) {
        Global.setChannelList(mChannelList);
        if (openGuide) {
            mListener.onProductClick(Enums.FragmentType.Guide, mCategoryId, null, channel, null);
        } else {
            mListener.onProductClick(mType, mCategoryId, null, channel, null);
        }

    }

    /**
     * Shows progress, then routes by type: Recommendation uses product-based recommendations, Tv
     * uses channels, and every other type uses the category product list.
     */
    private void getContent() {
        mProgress.setVisibility(View.VISIBLE);

        if (mType == Enums.FragmentType.Recommendation) {
            getProductsByProductId();
        } else if (mType == Enums.FragmentType.Tv) {
            getLiveChannels();
        } else {
            getProducts();
        }
    }

    /**
     * isLoading is set before the branch, so both paths count as in flight until a response or
     * error clears it.
     */
    private void getProductsByProductId() {

        isLoading = true;

        if (MenuHelper.IsNullOrWhiteSpace(mProductId)) {
            getProducts();
        } else {
            Map<String, String> postParam = new HashMap<>();
            postParam.put("productId", mProductId);
            postParam.put("pageId", String.valueOf(pageNumber));
            // A page size of 20 means each scroll-triggered page adds at most 20 items to
            // mProductList.
            postParam.put("pageSize", "20");

            NetworkHelper networkHelper = new NetworkHelper();
            networkHelper.requestJsonPost(Global.URL_RECOMMENDED_PRODUCTS_BY_PRODUCT_ID, new JSONObject(postParam), this);
        }

    }

    /**
     * Pages through the category in mCategoryId; the response is handled by onCompleted.
     */
    private void getProducts() {

        isLoading = true;

        Map<String, String> postParam = new HashMap<>();
        postParam.put("categoryId", mCategoryId);
        postParam.put("pageId", String.valueOf(pageNumber));
        postParam.put("pageSize", "20");

        NetworkHelper networkHelper = new NetworkHelper();
        networkHelper.requestJsonPost(Global.URL_PRODUCTS, new JSONObject(postParam), this);

    }

    /**
     * Channels are requested by category only, with no page fields, so the whole list comes back
     * in one response.
     */
    private void getLiveChannels() {

        isLoading = true;

        Map<String, String> postParam = new HashMap<>();
        postParam.put("categoryId", mCategoryId);

        NetworkHelper networkHelper = new NetworkHelper();
        networkHelper.requestJsonPost(Global.URL_CHANNELS, new JSONObject(postParam), this);

    }

    /**
     * Turns a response into list data. Tv reads the Channels array; the other types read the
     * Products array. A missing array clears isLoading and returns without changing any view.
     */
    private void bindProductList(JSONObject prodResponse) {
        if (prodResponse != null) {
            JSONArray prods;
            Type listType;

            try {
                if (mType == Enums.FragmentType.Tv) {
                    prods = prodResponse.getJSONArray("Channels");
                    listType = new TypeToken<ArrayList<Channel>>() {
                    }.getType();
                } else {
                    prods = prodResponse.getJSONArray("Products");
                    listType = new TypeToken<ArrayList<Product>>() {
                    }.getType();
                }
            } catch (JSONException e) {
                isLoading = false;
                return;
            }

            try {
                if (mType != Enums.FragmentType.Tv) {
                    // First page: parses the list and builds the adapter that fits the type. Later
                    // pages for non-Sport types add into this same list and notify that adapter.
                    if (mProductList == null) {
                        mProductList = new Gson().fromJson(prods.toString(), listType);

                        if (mType == Enums.FragmentType.Film) {
                            mAdapterMovie = new MovieAdapter(mContext, mProductList, this);
                            mAdapterMovie.setHasStableIds(true);
                            mRecV.setAdapter(mAdapterMovie);
                        } else if (mType == Enums.FragmentType.Recommendation) {
                            mAdapterMovie = new MovieAdapter(mContext, mProductList, this, Enums.MenuType.Recommendation);
                            mAdapterMovie.setHasStableIds(true);
                            mRecV.setAdapter(mAdapterMovie);
                        } else if (mType == Enums.FragmentType.Continue) {
                            mAdapterContinue = new ContinueAdapter(mContext, mProductList, this);
                            mAdapterContinue.setHasStableIds(true);
                            mRecV.setAdapter(mAdapterContinue);
                        } else if (mType == Enums.FragmentType.Sport) {
                            mAdapterMatch = new MatchAdapter(mContext, mProductList);
                            mGridView.setAdapter(mAdapterMatch);
                            adaptViewHeight();
                            mGridView.setVisibility(View.VISIBLE);
                        } else {
                            mRecV.setAdapter(new MovieAdapter(mContext, mProductList, this));
                        }
                    } else if (mType == Enums.FragmentType.Sport) {
                        List<Product> tempList = new Gson().fromJson(prods.toString(), listType);
                        mProductList.clear();
                        mProductList.addAll(tempList);

                        mAdapterMatch.notifyDataSetChanged();
                        adaptViewHeight();
                        mGridView.setVisibility(View.VISIBLE);
                    } else {
                        mProductList.addAll(new Gson().fromJson(prods.toString(), listType));
                        if (mType == Enums.FragmentType.Film) {
                            mAdapterMovie.notifyDataSetChanged();
                        } else if (mType == Enums.FragmentType.Recommendation) {
                            mAdapterMovie.notifyDataSetChanged();
                        } else if (mType == Enums.FragmentType.Tv) {
                            mAdapterTv.notifyDataSetChanged();
                        } else if (mType == Enums.FragmentType.Continue) {
                            mAdapterContinue.notifyDataSetChanged();
                        }
                    }
                } else {
                    // Tv always rebuilds the channel list and its adapter from the latest
                    // response.
                    mChannelList = new Gson().fromJson(prods.toString(), listType);
                    mAdapterTv = new TvAdapter(mContext, mChannelList, this);
                    mAdapterTv.setHasStableIds(true);
                    mRecV.setAdapter(mAdapterTv);
                }

                isLoading = false;
                mProgress.setVisibility(View.GONE);
                // The Sport layout has no RecyclerView, so mRecV is null there.
                if (mRecV != null) {
                    mRecV.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                isLoading = false;
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the match area height from the row count so the grid shows all rows. For example, 7
     * items in 3 columns gives ceil(7/3) = 3 rows, or 438dp; an empty or null list uses 2 rows, or
     * 292dp.
     */
    private void adaptViewHeight() {
        try {
            ViewGroup.LayoutParams p = mRlMatches.getLayoutParams();
            // Each row takes 146dp
            int rowCount = 2;
            if (mProductList != null && mProductList.size() > 0) {
                rowCount = (int) Math.ceil((double) (mProductList.size()) / mColumnCount);
            }
            p.height = MenuHelper.CalculatePixel(mContext, rowCount * 146);
            mRlMatches.setLayoutParams(p);
            mRlMatches.requestLayout();

            // Sends onFragmentReady only on the first layout pass that has an attached listener.
            if (isFirstLoad && mListener != null) {
                isFirstLoad = false;
                mListener.onFragmentReady();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * For Sport, progress is hidden here; for other types, bindProductList hides it after binding.
     * A body that is not valid JSON is only logged and leaves isLoading set.
     */
    @Override
    public void onCompleted(String result) {
        try {
            if (mType == Enums.FragmentType.Sport) {
                mProgress.setVisibility(View.GONE);
            }

            bindProductList(new JSONObject(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any error hides the progress bar first.
     */
    @Override
    public void onServerError(ServiceError error) {
        // Sport shows the empty-list text. MWERR2001 with nothing loaded hides the whole section,
        // and it keeps isLoading set: there are no more pages. Only errors other than MWERR2001
        // show a dialog, and after them the next scroll asks for the same page again.
        mProgress.setVisibility(View.GONE);
        if (mType == Enums.FragmentType.Sport) {
            adaptViewHeight();
            mTvEmptyList.setVisibility(View.VISIBLE);
        } else if (error.getErrorCode().equals("MWERR2001") && (mProductList == null || mProductList.size() <= 0)) {
            mainFrame.setVisibility(View.GONE);
        }
        if (!error.getErrorCode().equals("MWERR2001")) {
            isLoading = false;
            // Undoes the increment made by the scroll listener: a failed page 3 leaves pageNumber
            // at 2, so the next scroll asks for 3 again. A first-page failure stays at 1.
            if (pageNumber > 1)
                pageNumber--;
            DialogHelper.prepareDialog(mContext, error);
        }
    }


    /**
     * Reserves 18dp on each side, 10dp between adjacent columns, and the drawer width when the
     * tablet layout is active, then splits the rest evenly. With 3 columns that is 56dp; if that
     * converts to 168px on a 1080px-wide screen, each column is (1080 - 168) / 3 = 304px.
     */
    private int getColumnSize() {

        int drawerSize = getResources().getInteger(R.integer.TabletViewDrawerSize);
        int widthPixels = getResources().getDisplayMetrics().widthPixels;

        int totalSpace = 18 + 18 + ((mColumnCount -1) * 10) + (!isTabletViewActive ? 0 : drawerSize);
        int totalSpaceInPx = MenuHelper.CalculatePixel(mContext, totalSpace);

        return (widthPixels - totalSpaceInPx) / mColumnCount;
    }

    /**
     * Pager adapter over a vector of ContentFragments. setFragments must be called before the
     * pager asks for a count or item, or both methods dereference null.
     */
    public class ContentPagerAdapter extends FragmentPagerAdapter {

        private Vector<ContentFragment> fragments;

        public ContentPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void setFragments(Vector<ContentFragment> frags) {
            this.fragments = frags;
        }

        @Override
        public ContentFragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are one-based: position 0 gives "OBJECT 1".
            return "OBJECT " + (position + 1);
        }
    }

    /**
     * Tab content factory that returns a new empty View for every tag.
     */
    public class DummyTabContent implements TabHost.TabContentFactory {
        private Context mContext;

        public DummyTabContent(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            return new View(mContext);
        }

    }

    /**
     * Loads the sub-category of the clicked radio button. Clearing mProductList makes the Sport
     * branch of bindProductList refill it. The grid goes INVISIBLE rather than GONE, so it keeps
     * its space until the new data arrives.
     */
    final View.OnClickListener mOnClickListenerOrganization = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                mGaTracker.setScreenName("/" + Global.getDefaultPacket(mContext).getName() + "/" + ((RadioButton)view).getText());
                mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
            catch (Exception ex) { }
            if (mProductList != null) {
                mProductList.clear();
            }
            mTvEmptyList.setVisibility(View.GONE);
            mGridView.setVisibility(View.INVISIBLE);
            // Reads the category id stored on the button under the same resource key used when the
            // button was created.
            mCategoryId = view.getTag(R.string.product_button_id).toString();
            getContent();
        }
    };

    /**
     * Grid items are the Product objects held by MatchAdapter. The click sends the current tab's
     * category id and the product's parsed service type to the host activity.
     */
    final AdapterView.OnItemClickListener onItemClickListenerForItems = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Product item = (Product) parent.getItemAtPosition(position);
            mListener.onProductClick(mType, mCategoryId, item, null, Enums.ServiceProductType.get(Integer.valueOf(item.getProductType())));
        }
    };

    GestureDetectorCompat tapGestureDetector;

}
