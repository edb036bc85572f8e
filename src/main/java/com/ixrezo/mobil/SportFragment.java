package com.ixrezo.mobil;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.ixrezo.mobil.adapters.MatchAdapter;
import com.ixrezo.mobil.helpers.DialogHelper;
import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.interfaces.CategoryManagerInterface;
import com.ixrezo.mobil.models.MenuHelper;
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

public class SportFragment extends Fragment implements NetworkRequestListener {

    /**
     * Paging starts at page 1; each request asks for 20 items.
     */
    int mPageId = 1;
    String mCategoryId;
    Context mContext;

    List<Product> mItemList;

    int mColumnCount;
    GridView mGridView;
    MatchAdapter mAdapter;
    ProgressBar mProgress;
    private CategoryManagerInterface mListener;
    int mImageThumbWidth;
    int mImageThumbHeight;
    boolean mItemsLoading, mPageFailed;
    List<Product> mMatchList;

    /**
     * The category id goes in the arguments bundle so it survives the fragment being recreated.
     */
    public static SportFragment newInstance(String catId) {
        SportFragment fragment = new SportFragment();
        Bundle args = new Bundle();
        args.putString(Global.INTENT_EXTRA_CATEGORY_ID, catId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCategoryId = getArguments().getString(Global.INTENT_EXTRA_CATEGORY_ID);
        }
    }

    final AbsListView.OnScrollListener onScrollListenerForGalleries = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {

        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // Loads more once the last visible cell reaches the end of the list, e.g. first 8 +
            // visible 12 >= total 20. The total > 0 check keeps an empty grid from paging before
            // its first page arrives.
            boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0;
            // A failed page is asked for again when the end comes back into view, not on the
            // layout passes while it stays there.
            if (!loadMore && mPageFailed) {
                mPageFailed = false;
                mItemsLoading = false;
            }
            if (loadMore) {
                // onScroll fires many times per gesture; this flag keeps only one page request in
                // flight.
                if (!mItemsLoading) {
                    // The page number is advanced before the request, so the request asks for the
                    // next page.
                    mPageId++;
                    getProducts();
                }
            }
        }
    };

    /**
     * Grid'deki itemlar tıklandığında programın class'ını başlatır.
     */
    final AdapterView.OnItemClickListener onItemClickListenerForItems = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Product item = (Product) parent.getItemAtPosition(position);

            mListener.onProductClick(Enums.FragmentType.Sport, mCategoryId, item, null,
                    Enums.ServiceProductType.get(Integer.valueOf(item.getProductType())));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must be set, and nonzero, before getImageSize divides by it.
        mColumnCount = getResources().getInteger(R.integer.SportCategoryScreenColumnCount);

        // getImageSize needs this context before the view sizes are computed.
        mContext = getActivity();

        View view = inflater.inflate(R.layout.fragment_subcategory_sport, container, false);
        mGridView = (GridView) view.findViewById(R.id.gvGallery);
        mGridView.setOnScrollListener(onScrollListenerForGalleries);
        mGridView.setOnItemClickListener(onItemClickListenerForItems);

        mImageThumbWidth = getImageSize();
        // Thumbs are 1.3 times as tall as wide, e.g. a 300 px width gives 390 px.
        mImageThumbHeight = (int) (1.3 * mImageThumbWidth);

        mGridView.setColumnWidth(getImageSize());
        mGridView.setNumColumns(mColumnCount);
        mProgress = (ProgressBar) view.findViewById(R.id.pbSubCategory);

        // With no category id no request is made and the grid stays empty.
        if (!MenuHelper.IsNullOrWhiteSpace(mCategoryId)) {
            // The list and page number outlive the view, so a recreated view reuses the loaded
            // items instead of fetching page 1 again.
            if (mMatchList == null || mMatchList.size() == 0) {
                getProducts();
            } else {
                mAdapter = new MatchAdapter(mContext, mMatchList);
                mGridView.setAdapter(mAdapter);
            }
        }

        return view;
    }

    /**
     * Grid öğe genişliğini ekran genişliğinden hesaplar.
     *
     * @return pixel size
     */
    private int getImageSize() {

        int mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // 10 dp for each gap between columns plus 36 dp, e.g. 3 columns give 2 * 10 + 36 = 56 dp.
        int mGridMarginDp = ((mColumnCount - 1) * 10) + 36;
        int mGridMargin = MenuHelper.CalculatePixel(mContext, mGridMarginDp);
        // E.g. a 1080 px screen with a 168 px margin and 3 columns gives (1080 - 168) / 3 = 304
        // px.
        return (mScreenWidth - mGridMargin) / mColumnCount;
    }

    /**
     * Grid'de görünecek ürünleri döndüren servisi çağırır.
     */
    private void getProducts() {
        // prepare progress bar
        mProgress.setVisibility(View.VISIBLE);

        // Cleared in bindProductList after a page with items parses, or in onScroll once the end
        // is out of view after a failed request, so onScroll requests no further page until then.
        // An empty page or MWERR2001 (no more items) leaves it set.
        mItemsLoading = true;

        // prepare json request
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("categoryId", mCategoryId);
        postParam.put("pageId", String.valueOf(mPageId));
        postParam.put("pageSize", "20");

        NetworkHelper ntworkHelper = new NetworkHelper();
        ntworkHelper.requestJsonPost(Global.URL_PRODUCTS, new JSONObject(postParam), this);
    }

    public void onCompleted(String result) {

        mProgress.setVisibility(View.GONE);
        if (result != null) {
            JSONObject response = null;
            try {
                response = new JSONObject(result);
            } catch (JSONException e) {

            }
            // Unparseable text leaves response null, which bindProductList ignores.
            bindProductList(response);
        }
    }

    public void onServerError(ServiceError error) {
        mProgress.setVisibility(View.GONE);
        // Errors with code MWERR2001 show no dialog and end the paging. After any other error
        // scrolling back to the end asks for the same page again.
        if (!error.getErrorCode().equals("MWERR2001")) {
            mPageFailed = true;
            if (mPageId > 1)
                mPageId--;
            DialogHelper.prepareDialog(mContext, error);
        }
    }

    /**
     * Grid'de gösterilecek ürünleri bağlar
     * Sayfa sonuna gelindiğinde eski ürünlerle yeni dönen ürünler birleşir
     *
     * @param prodResponse servis tarafından response olarak dönen ürünler json formatında.
     */
    private void bindProductList(JSONObject prodResponse) {
        if (prodResponse != null) {
            JSONArray prods = null;
            try {
                prods = prodResponse.getJSONArray("Products");
            } catch (JSONException e) {
                // A reply without a Products array leaves the grid and the loading flag as they
                // were.
                return;
            }

            try {

                // The first page creates the list and adapter; later pages are appended to
                // mMatchList and the adapter is notified.
                if (mMatchList == null) {
                    // prepare collection type of list to convert json string
                    Type listType = new TypeToken<ArrayList<Product>>() {
                    }.getType();

                    // create generic gson instance and convert it to java object
                    mMatchList = new Gson().fromJson(prods.toString(), listType);
                    mAdapter = new MatchAdapter(mContext, mMatchList);
                    mGridView.setAdapter(mAdapter);

                } else {
                    Type listType = new TypeToken<ArrayList<Product>>() {
                    }.getType();
                    List<Product> tempList = new Gson().fromJson(prods.toString(), listType);

                    if (tempList != null) {
                        mMatchList.addAll(tempList);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                mItemsLoading = prods.length() == 0;

            } catch (Exception e) {

            }
        }
    }


    /**
     * Parent activity'deki interface'i listener olarak alır.
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mListener stays null unless the host activity implements CategoryManagerInterface.
        if (context instanceof CategoryManagerInterface) {
            mListener = (CategoryManagerInterface) context;
        } else {
            DialogHelper.prepareErrorDialog(context, "DP200001", getResources().getString(R.string.title_unknown_error), getResources().getString(R.string.alert_unknown_error));
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the fragment does not hold it after detach.
        mListener = null;
    }

}
