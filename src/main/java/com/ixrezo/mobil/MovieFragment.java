/*
 * Shows one category's products in a grid and loads them from the server one page at a time.
 * onCreateView sets up the grid and requests page 1. Each JSON reply arrives in onCompleted and is
 * parsed with Gson in bindProductList. The first page creates the adapter, and later pages are
 * appended to the same list. A scroll listener shares pageCount, loading and previousTotal with
 * the request and error callbacks, and asks for the next page as the end of the list nears, up to
 * page 3. Swipe-to-refresh only hides its spinner.
 */
package com.ixrezo.mobil;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixrezo.mobil.adapters.MovieAdapter;
import com.ixrezo.mobil.helpers.DialogHelper;
import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.interfaces.MovieAdapterInterface;
import com.ixrezo.mobil.models.Category;
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.models.ServiceError;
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

public class MovieFragment extends Fragment implements MovieAdapterInterface,NetworkRequestListener {

    /**
     * Read from a resource, so the grid width can vary by device configuration.
     */
    public int mColumnCount;
    RecyclerView mRecV;
    StaggeredGridLayoutManager mStaggeredLayoutManager;
    GridLayoutManager mGridLayoutManager;
    MovieAdapter mMovieAdapter;

    ProgressBar mProgress;
    Category mCategory;

    List<Product> mProductList;
    SwipeRefreshLayout mSwipeRefreshLayout;
    Context mContext;

    /**
     * Scroll position snapshot, refreshed on each onScrolled call.
     */
    int totalItemCount, visibleItemCount, firstVisibleItem;
    private int previousTotal = 0;
    /**
     * Stays true while a page request is outstanding. It starts as true because page 1 is
     * requested when the view is created.
     */
    private boolean loading = true;
    /**
     * The next page is requested once the last visible item is within this many items of the end.
     */
    private int visibleThreshold = 5;
    /**
     * Number of the page most recently requested. It starts at 1.
     */
    int pageCount = 1;

    public MovieFragment() {
    }

    public static MovieFragment newInstance(Category cat) {
        MovieFragment fragment = new MovieFragment();
        Bundle args = new Bundle();
        args.putSerializable(Global.INTENT_EXTRA_CATEGORY, cat);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCategory = (Category) getArguments().getSerializable(Global.INTENT_EXTRA_CATEGORY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mColumnCount = getResources().getInteger(R.integer.FilmCategoryScreenColumnCount);
        View view = inflater.inflate(R.layout.fragment_subcategory_film, container, false);

        // Set the adapter
        mRecV = (RecyclerView) view.findViewById(R.id.cardList);
        mRecV.setHasFixedSize(true);

        mStaggeredLayoutManager = new StaggeredGridLayoutManager(mColumnCount, StaggeredGridLayoutManager.VERTICAL);
        mGridLayoutManager = new GridLayoutManager(getActivity(), mColumnCount);
        mRecV.setHasFixedSize(true);
        // The scroll listener reads positions from mGridLayoutManager, so that manager must be the
        // one attached here.
        mRecV.setLayoutManager(mGridLayoutManager);
        mRecV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = mRecV.getChildCount();
                totalItemCount = mGridLayoutManager.getItemCount();
                firstVisibleItem = mGridLayoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    // A higher item count means the pending page has arrived, so loading is
                    // cleared and the new count saved. For example, after page 1 brings 20 items,
                    // previousTotal becomes 20.
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }

                // Example: with 20 items, 8 visible and a threshold of 5, the test passes once the
                // first visible position reaches 7, since 20-8=12 <= 7+5. The pageCount < 3 check
                // stops paging after page 3.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)
                        && pageCount < 3) {
                    // End has been reached
                    loading = true;
                    // pageCount is incremented before the call, so getProducts sends the new page
                    // number.
                    pageCount += 1;
                    getProducts();
                }
            }
        });
        mProgress = (ProgressBar) view.findViewById(R.id.pbSubCategory);

        mContext = getActivity();
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeCat);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the refresh indicator is stopped; no data is reloaded.
                refreshContent();
            }
        });

        // No category means no request is made, and the grid stays empty.
        if (mCategory != null) {
            getProducts();
        }

        return view;
    }

    private void refreshContent() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void bindProductList(JSONObject prodResponse) {
        mProgress.setVisibility(View.GONE);
        // The response is null when onCompleted could not parse the text. A reply without a
        // "Products" array returns here and leaves the list unchanged.
        if (prodResponse != null) {
            JSONArray prods;
            try {
                prods = prodResponse.getJSONArray("Products"); // get product details.
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            try {
                // The first successful page creates the list and an adapter built on it. Later
                // pages are added to that same list, and the adapter is told to redraw.
                if (mProductList == null) {
                    Type listType = new TypeToken<ArrayList<Product>>() {
                    }.getType();
                    mProductList = new Gson().fromJson(prods.toString(), listType);
                    mMovieAdapter = new MovieAdapter(mContext, mProductList, this, Enums.MenuType.Category);
                    mRecV.setAdapter(mMovieAdapter);
                } else {
                    Type listType = new TypeToken<ArrayList<Product>>() {
                    }.getType();
                    List<Product> tempList = new Gson().fromJson(prods.toString(), listType);
                    if (tempList != null) {
                        mProductList.addAll(tempList);
                        mMovieAdapter.notifyDataSetChanged();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void MovieAdapterCallback(String msg, int position) {

    }

    private void getProducts() {
        mProgress.setVisibility(View.VISIBLE);
        Map<String, String> postParam = new HashMap<String, String>();

        postParam.put("categoryId", mCategory.getID());
        postParam.put("pageId", String.valueOf(pageCount));
        // The page size is fixed at 20, and pageId selects which block of 20 the server returns.
        postParam.put("pageSize", "20");

        NetworkHelper networkHelper = new NetworkHelper();
        // The reply comes back to this fragment through onCompleted or onServerError.
        networkHelper.requestJsonPost(Global.URL_PRODUCTS, new JSONObject(postParam), this);
    }

    @Override
    public void onCompleted(String result) {
        if (result != null) {

            JSONObject response = null;

            try {
                response = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bindProductList(response);
        }
    }

    @Override
    public void onServerError(ServiceError error) {
        // Errors with this code show no dialog, and loading stays true: there are no more pages.
        // After another error the failed page is asked for again on the next scroll.
        mProgress.setVisibility(View.GONE);
        if(! error.getErrorCode().equals("MWERR2001")){
            // A failure on page 1 changes neither loading nor pageCount, so loading stays true and
            // scrolling never retries. A failure on page 2, for example, drops pageCount back to
            // 1.
            if (pageCount > 1) {
                loading = false;
                pageCount -= 1;
            }
            DialogHelper.prepareDialog(mContext, error);
        }
    }
}
