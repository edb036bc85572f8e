/*
 * Shows one series product: its poster, summary, title and smart-sign icons, one radio button per
 * season, and a paged list of the chosen season's episodes. Each page is asked for by
 * getSeasonEpisodes and arrives in onCompleted, which hands the parsed reply to bindEpisodeList to
 * replace or extend mListEpisodes. Picking a season clears the list and restarts paging at page 1,
 * and scrolling to the end of the list asks for the next page. Tapping an episode title expands
 * its row and builds purchase and watch buttons, whose clicks go to the host activity through
 * DetailFragmentInterface. The index of the checked season is kept in the saved state bundle and
 * reselected when the view is rebuilt.
 */
package com.ixrezo.mobil;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixrezo.mobil.helpers.DialogHelper;
import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.interfaces.DetailFragmentInterface;
import com.ixrezo.mobil.models.FollowMeMarker;
import com.ixrezo.mobil.models.License;
import com.ixrezo.mobil.models.MenuHelper;
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.models.ScreenButton;
import com.ixrezo.mobil.models.Season;
import com.ixrezo.mobil.models.ServiceError;
import com.ixrezo.mobil.utils.DigiPlayApp;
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

/**
 * A simple {@link Fragment} subclass.
 * Activities that create an instance of this fragment must implement
 * the {@link DetailFragmentInterface} interface
 * to handle interaction events.
 * Use the {@link SeriesDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SeriesDetailFragment extends Fragment implements NetworkRequestListener {
    /**
     * Set in onAttach only when the host implements DetailFragmentInterface, and set back to null
     * in onDetach.
     */
    private DetailFragmentInterface mListener;
    Context mContext;
    /**
     * UI
     */
    RelativeLayout mRlTitle;
    HorizontalScrollView mHsvSeasons;
    TextView mTvSummary;
    TextView mTvTitle;
    NetworkImageView mImgThumb;
    ListView mLvEpisodes;
    ListEpisodesAdapter mAdapterEpisodes;
    RadioGroup mRgSeasons;
    ProgressBar pbEpisodes;
    LinearLayout mLlSeasons;
    LinearLayout mLayoutSmartSigns;
    Product mProduct;
    /**
     * Season ID sent as parentProductId; it is set before every call to getSeasonEpisodes.
     */
    String mCurrentSeasonId;
    /**
     * Null until the first page arrives, then extended page by page; the adapter reads it directly
     * and it is also handed to Global.setEpisodes.
     */
    List<Product> mListEpisodes;
    // The latest episode page request, cancelled when another season's page is asked for.
    NetworkHelper mEpisodesRequest;

    //=============================================================================================================
    //      Fragment lifecycle methods
    //=============================================================================================================

    public static SeriesDetailFragment newInstance(Product p) {
        SeriesDetailFragment fragment = new SeriesDetailFragment();
        Bundle args = new Bundle();
        // The product travels in the arguments bundle, so it is still there when the framework
        // recreates the fragment; onCreate reads it back.
        args.putSerializable(Global.INTENT_EXTRA_PRODUCT, p);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor, needed because the framework recreates fragments by reflection.
     */
    public SeriesDetailFragment() {
    }

    public final View.OnClickListener onEpisodeItemHeaderClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position was put on the title view in getView; the title's parent holds the
            // progress bar, and the grandparent holds the summary and the button bar.
            int position = (int) v.getTag();
            View parent = (View) v.getParent();
            View container = (View) parent.getParent();
            View sinopsis = container.findViewById(R.id.tvSummary);
            View continueProgress = parent.findViewById(R.id.pbContinue);
            View buttons = container.findViewById(R.id.llButtons);
            // A collapsed row shows the continue progress; an expanded one shows the summary and
            // buttons instead. INVISIBLE on the progress bar keeps its space, so the row height
            // stays steady.
            if (sinopsis.getVisibility() == View.VISIBLE) {
                sinopsis.setVisibility(View.GONE);
                buttons.setVisibility(View.GONE);
                continueProgress.setVisibility(View.VISIBLE);
            } else {
                sinopsis.setVisibility(View.VISIBLE);
                // The button bar is emptied and refilled for this position, because a recycled row
                // may still hold buttons for another episode.
                addEpisodeButtons(position, buttons);
                buttons.setVisibility(View.VISIBLE);
                continueProgress.setVisibility(View.INVISIBLE);
            }
        }
    };

    final View.OnClickListener mOnClickListenerSeason = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListEpisodes != null) {
                // The list is emptied in place rather than set to null, so the first page of the
                // new season finds it empty and takes the replace branch of bindEpisodeList.
                mListEpisodes.clear();
                mAdapterEpisodes.notifyDataSetChanged();
            }
            // Paging restarts: page 1, and the end-of-data flag is lowered so scrolling can load
            // more again.
            mNoMoreProducts = false;
            mPageId = 1;
            mCurrentSeasonId = v.getTag(R.string.product_button_id).toString();
            getSeasonEpisodes();
        }
    };

    final View.OnClickListener mOnClickListenerPlayButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Gives Global the current episode list before playback starts.
                Global.setEpisodes(mListEpisodes);
                String productId = v.getTag(R.id.productId).toString();
                String buttonId = v.getTag(R.id.buttonId).toString();
                // These tags are set in addEpisodeButtons; listIndex is the episode's position in
                // mListEpisodes.
                int codecType = (int) v.getTag(R.id.codecType);
                int listIndex = (int) v.getTag(R.id.listIndex);
                Product episode = mListEpisodes.get(listIndex);
                // Any failure in here, such as a missing tag or a null listener, is caught and the
                // tap does nothing.
                mListener.onButtonClick(null, productId, buttonId, codecType, episode);
            } catch (Exception e) {

            }
        }
    };

    final View.OnClickListener mOnClickListenerLicenseButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String buttonId = v.getTag(R.id.buttonId).toString();
                int listIndex = (int) v.getTag(R.id.listIndex);
                Product episode = mListEpisodes.get(listIndex);
                mListener.onPurchaseClick(episode, buttonId);
            } catch (Exception e) {

            }
        }
    };

    /**
     * Row taps do nothing here; expanding a row is done by the title's own click listener.
     */
    final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        }
    };
    /**
     * One-based page number. Scrolling raises it, a season tap resets it to 1, and a failed parse
     * in bindEpisodeList lowers it.
     */
    int mPageId = 1;
    /**
     * True from getSeasonEpisodes until onCompleted or onServerError, so repeated scroll events do
     * not stack requests.
     */
    boolean mEpisodesLoading = false;
    /**
     * Raised when an appended page comes back empty; it stops the scroll listener from asking for
     * more.
     */
    boolean mNoMoreProducts = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mProduct = (Product) getArguments().getSerializable(Global.INTENT_EXTRA_PRODUCT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mContext = getActivity();
        View view;
        // The store variant has its own layout; both must contain the view IDs looked up below.
        if (!Global.isStoreActive(mContext)) {
            view = inflater.inflate(R.layout.fragment_series_detail, container, false);
        } else {
            view = inflater.inflate(R.layout.store_fragment_series_detail, container, false);
        }
        mLvEpisodes = (ListView) view.findViewById(R.id.lvEpisodes);
        mLvEpisodes.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // True when the last item is on screen; for example, first 10 plus visible 10
                // against total 20 gives 20 >= 20.
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

                // The total > 0 check keeps an empty list from triggering loads; the two flags
                // stop repeats while a page is loading or after the last page.
                if (loadMore && totalItemCount > 0) {
                    if (!mEpisodesLoading && !mNoMoreProducts) {
                        mPageId++;
                        getSeasonEpisodes();
                    }
                }
            }
        });
        mLvEpisodes.setOnItemClickListener(mOnItemClickListener);
        mHsvSeasons = (HorizontalScrollView) view.findViewById(R.id.hsvSeasons);
        mRgSeasons = (RadioGroup) view.findViewById(R.id.rgSeasons);
        mImgThumb = (NetworkImageView) view.findViewById(R.id.imgThumb);
        mTvTitle = (TextView) view.findViewById(R.id.tvTitle);
        mTvSummary = (TextView) view.findViewById(R.id.tvSummary);
        mRlTitle = (RelativeLayout) view.findViewById(R.id.rlTitle);
        pbEpisodes = (ProgressBar) view.findViewById(R.id.pbEpisodes);
        mLayoutSmartSigns = (LinearLayout) view.findViewById(R.id.llSmartSigns);

        // settings header
        mImgThumb.setImageUrl(mProduct.getPoster(), DigiPlayApp.getInstance().getImageLoader());

        mTvSummary.setText(mProduct.getPlotSummary());

        mTvTitle.setText(mProduct.getTitleOriginal());

        // settings smart signs if exists
        if (mProduct.getSmartSigns() != null && mProduct.getSmartSigns().size() != 0) {
            // The icon padding and the icon size come from MenuHelper.CalculatePixel for 4 and 24.
            int marginPx = MenuHelper.CalculatePixel(mContext, 4);
            int ssWidth = MenuHelper.CalculatePixel(mContext, 24);

            // One LayoutParams object is shared by every icon, so all of them get the same size.
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ssWidth, ssWidth);

            for (int i = 0; i < mProduct.getSmartSigns().size(); i++) {
                NetworkImageView ss = new NetworkImageView(mContext);
                ss.setLayoutParams(imgParams);
                ss.setPadding(marginPx, marginPx, marginPx, marginPx);
                ss.setImageUrl(mProduct.getSmartSigns().get(i).getImagePath(), DigiPlayApp.getInstance().getImageLoader());
                mLayoutSmartSigns.addView(ss);
            }
        } else {
            mLayoutSmartSigns.setVisibility(View.GONE);
        }

        // Filling radioGroup according to sezons
        int seasonButtonId = 0;
        if (mProduct.getSeasons() != null) {
            for (Season s : mProduct.getSeasons()) {
                RadioButton rb = new RadioButton(getActivity());
                rb.setText(s.getName());
                rb.setId(seasonButtonId);
                // The season's ID is kept under the product_button_id key for
                // mOnClickListenerSeason to read.
                rb.setTag(R.string.product_button_id, s.getID());
                if (!Global.isStoreActive(mContext)) {
                    rb.setBackground(getResources().getDrawable(R.drawable.rb_custom_background));
                } else {
                    rb.setBackground(getResources().getDrawable(R.drawable.rb_custom_background_store));
                }
                rb.setGravity(Gravity.CENTER);
                rb.setButtonDrawable(R.drawable.rb_null_selector);
                // ColorStateList takes the first state set that matches, so white wins when the
                // button is pressed or checked. The empty set matches everything and must stay
                // last as the default colorSecondary.
                rb.setTextColor(new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_pressed}, // pressed
                                new int[]{android.R.attr.state_checked}, // checked
                                new int[]{}                              // default
                        },
                        new int[]{
                                Color.WHITE,
                                Color.WHITE,
                                ContextCompat.getColor(mContext, R.color.colorSecondary)
                        }
                ));
                rb.setOnClickListener(mOnClickListenerSeason);
                seasonButtonId++;
                // The same value is used for the inner padding and the right margin of each
                // button.
                int margin = MenuHelper.CalculatePixel(mContext, 12);
                rb.setPadding(margin, margin, margin, margin);

                RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rprms.setMargins(0, 0, margin, 0);
                rb.setLayoutParams(rprms);
                mRgSeasons.addView(rb);
            }
            mRgSeasons.setGravity(Gravity.CENTER);
        }

        // check if any season selected before (rotate)
        if (savedInstanceState == null) {
            // On first creation the first season is checked and loaded.
            if (mProduct.getSeasons() != null && mProduct.getSeasons().size() > 0) {
                mCurrentSeasonId = mProduct.getSeasons().get(0).getID();
                getSeasonEpisodes();
                RadioButton rb = (RadioButton) mRgSeasons.getChildAt(0);
                rb.setChecked(true);
            }
        } else {
            if (mProduct.getSeasons() != null && mProduct.getSeasons().size() > 0) {
                // Index stored by onSaveInstanceState; it is used as the child position of the
                // button to recheck, and that button's tag gives the season to reload.
                int checkedSeason = savedInstanceState.getInt("CheckedSeason");
                RadioButton rb = (RadioButton) mRgSeasons.getChildAt(checkedSeason);
                rb.setChecked(true);
                mCurrentSeasonId = mRgSeasons.getChildAt(checkedSeason).getTag(R.string.product_button_id).toString();
                getSeasonEpisodes();
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The checked button's view ID is turned into its child index, and the index is what gets
        // saved.
        int radioButtonID = mRgSeasons.getCheckedRadioButtonId();
        View radioButton = mRgSeasons.findViewById(radioButtonID);
        int idx = mRgSeasons.indexOfChild(radioButton);

        // add into the bundle
        savedInstanceState.putInt("CheckedSeason", idx);

        // call super
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Requests one page of 20 episodes for mCurrentSeasonId at mPageId. The loading flag is
     * cleared only in onCompleted or onServerError. A request still pending, as for the season
     * tapped before, is cancelled so that its reply does not reach this season's list.
     */
    private void getSeasonEpisodes() {
        mEpisodesLoading = true;
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("parentProductId", mCurrentSeasonId);
        postParam.put("pageId", String.valueOf(mPageId));
        postParam.put("pageSize", "20");
        // Hidden again in both onCompleted and onServerError.
        pbEpisodes.setVisibility(View.VISIBLE);
        if (mEpisodesRequest != null)
            mEpisodesRequest.cancelRequest();
        mEpisodesRequest = new NetworkHelper();
        mEpisodesRequest.requestJsonPost(Global.URL_SUB_PRODUCTS, new JSONObject(postParam), this);
    }

    private void bindEpisodeList(JSONObject prodResponse) {
        // Once the list holds items, a reply is appended, and an empty page marks the end. If the
        // list is null or empty, the reply replaces it and a new adapter is attached. For a
        // 45-episode season, pages 1 to 3 give 20, 20 and 5 rows, and a later empty page 4 raises
        // mNoMoreProducts.
        if (prodResponse != null) {
            try {
                JSONArray prods = prodResponse.getJSONArray("Products");
                Type typeList = new TypeToken<ArrayList<Product>>() {
                }.getType();
                if (mListEpisodes != null && mListEpisodes.size() > 0) {
                    List<Product> tempList = new Gson().fromJson(prods.toString(), typeList);
                    if (tempList != null) {
                        if (tempList.size() == 0) {
                            mNoMoreProducts = true;
                        } else {
                            mListEpisodes.addAll(tempList);
                            mAdapterEpisodes.notifyDataSetChanged();
                        }
                    }
                } else {
                    // An empty first page leaves the adapter with 0 items; totalItemCount stays 0,
                    // so the scroll listener asks for nothing more.
                    mListEpisodes = new Gson().fromJson(prods.toString(), typeList);
                    mAdapterEpisodes = new ListEpisodesAdapter();
                    mLvEpisodes.setAdapter(mAdapterEpisodes);
                }

                // Global is refreshed after every page so it matches what the list shows.
                Global.setEpisodes(mListEpisodes);
            } catch (Exception e) {
                // The page was not read, so the next scroll asks for it again.
                if (mPageId > 1)
                    mPageId--;
            }
        }
    }

    /**
     * Fills the row's button bar v: first one purchase button per license, then one watch button
     * per screen button. Each button carries the episode's list index and IDs in its tags for the
     * click listeners.
     */
    private void addEpisodeButtons(int position, View v) {
        if (v != null) {
            Product episode = mListEpisodes.get(position);
            ((LinearLayout) v).removeAllViews();
            //add purchase button
            if (episode.getLicenses() != null) {
                for (License l : episode.getLicenses()) {
                    Button btn = new Button(mContext);
                    btn.setText(l.getTitle());
                    btn.setTag(R.id.buttonId, l.getID());
                    btn.setTag(R.id.listIndex, position);
                    btn.setBackground(getResources().getDrawable(R.drawable.button_rounded_corners_detail_screen));
                    btn.setTextColor(getResources().getColor(android.R.color.white));
                    btn.setOnClickListener(mOnClickListenerLicenseButton);
                    int margin = MenuHelper.CalculatePixel(mContext, 12);
                    btn.setPadding(margin, margin, margin, margin);
                    LinearLayout.LayoutParams lprms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lprms.setMargins(0, 0, margin, 0);
                    btn.setLayoutParams(lprms);
                    ((LinearLayout) v).addView(btn);
                }
            }

            //add watch buttons
            if (episode.getButtons() != null) {
                for (ScreenButton sb : episode.getButtons()) {
                    Button btn = new Button(mContext);
                    btn.setText(sb.getText());
                    btn.setTag(R.id.productId, episode.getID());
                    btn.setTag(R.id.buttonId, sb.getID());
                    // Read back with an int cast in mOnClickListenerPlayButton.
                    btn.setTag(R.id.codecType, sb.getCodecType());
                    btn.setTag(R.id.listIndex, position);
                    btn.setOnClickListener(mOnClickListenerPlayButton);
                    btn.setBackground(getResources().getDrawable(R.drawable.button_rounded_corners_detail_screen));
                    btn.setTextColor(getResources().getColor(android.R.color.white));
                    int margin = MenuHelper.CalculatePixel(mContext, 12);
                    btn.setPadding(margin, margin, margin, margin);
                    LinearLayout.LayoutParams lprms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lprms.setMargins(0, 0, margin, 0);
                    btn.setLayoutParams(lprms);
                    ((LinearLayout) v).addView(btn);
                }
            }
        }
    }

    @Override
    public void onCompleted(String result) {
        // The flag and the spinner are reset before parsing, so a reply that is not valid JSON
        // still lets later pages be requested.
        mEpisodesLoading = false;
        pbEpisodes.setVisibility(View.GONE);

        JSONObject resp = null;
        try {
            // On a parse error resp stays null, and bindEpisodeList then changes nothing.
            resp = new JSONObject(result);
        } catch (JSONException e) {
        }
        bindEpisodeList(resp);
    }

    @Override
    public void onServerError(ServiceError error) {
        mEpisodesLoading = false;
        pbEpisodes.setVisibility(View.GONE);
        // Errors with code MWERR2001 are dropped without a dialog; every other code is shown.
        if (!error.getErrorCode().equals("MWERR2001"))
            DialogHelper.prepareDialog(mContext, error);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, an error dialog is shown and mListener
        // stays null.
        if (context instanceof DetailFragmentInterface) {
            mListener = (DetailFragmentInterface) context;
        } else {
            DialogHelper.prepareErrorDialog(context, "DP200001", getResources().getString(R.string.title_unknown_error), getResources().getString(R.string.alert_unknown_error));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private class ListEpisodesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListEpisodes == null ? 0 : mListEpisodes.size();
        }

        @Override
        public Object getItem(int position) {
            return mListEpisodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The episode's ID string is parsed as a long to serve as the row ID.
            return Long.parseLong(mListEpisodes.get(position).getID());
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View vi = v;
            ViewHolderEpisode viewHolder = null;
            // A new row is inflated only when there is no view to recycle; its child views are
            // cached in a ViewHolderEpisode kept in the row's tag.
            if (vi == null) {
                if (!Global.isStoreActive(mContext)) {
                    vi = View.inflate(getActivity(), R.layout.list_item_episode, null);
                } else {
                    vi = View.inflate(getActivity(), R.layout.store_list_item_episode, null);
                }

                viewHolder = new ViewHolderEpisode();

                viewHolder.tvTitle = (TextView) vi.findViewById(R.id.tvTitle);
                viewHolder.tvSummary = (TextView) vi.findViewById(R.id.tvSummary);
                viewHolder.btn1 = (Button) vi.findViewById(R.id.btn1);
                viewHolder.btn2 = (Button) vi.findViewById(R.id.btn2);
                viewHolder.btn3 = (Button) vi.findViewById(R.id.btn3);
                viewHolder.pbContinue = (ProgressBar) vi.findViewById(R.id.pbContinue);
                viewHolder.llButton = (LinearLayout) vi.findViewById(R.id.llButtons);
                vi.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderEpisode) vi.getTag();
            }

            Product episode = null;

            try {
                episode = mListEpisodes.get(position);
            } catch (Exception e) {
                if (Global.mDebugMode) {
                    Log.e("Episode", "Bölüm yüklenemedi");
                }
            }

            viewHolder.tvTitle.setText(episode.getTitleRegional());
            viewHolder.tvSummary.setText(episode.getPlotSummary());
            FollowMeMarker fm = episode.getFollowMeMarker();
            // Percent watched, in integer maths: a mark of 600 s in 2400 s gives 600*100/2400 =
            // 25. Requiring both values to be positive avoids dividing by zero.
            if (fm != null && fm.getMarkedTimeInSeconds() > 0 && fm.getTotalDuration() > 0) {
                int proc = ((fm.getMarkedTimeInSeconds() * 100) / fm.getTotalDuration());
                viewHolder.pbContinue.setProgress(proc);
            } else {
                viewHolder.pbContinue.setProgress(0);
            }


            // The three fixed buttons are always hidden; real buttons are added to llButton by
            // addEpisodeButtons.
            viewHolder.btn1.setVisibility(View.GONE);
            viewHolder.btn2.setVisibility(View.GONE);
            viewHolder.btn3.setVisibility(View.GONE);

            // With fewer than 5 episodes, the last row keeps its summary and buttons INVISIBLE
            // instead of GONE, so they still take up space. For 3 episodes this is position 2. A
            // header tap treats INVISIBLE as collapsed and expands the row.
            if (getCount() < 5 && position == getCount() - 1) {
                // try to fill space for this last item
                viewHolder.tvSummary.setVisibility(View.INVISIBLE);
                viewHolder.llButton.setVisibility(View.INVISIBLE);

                viewHolder.btn1.setVisibility(View.INVISIBLE);
                viewHolder.btn2.setVisibility(View.INVISIBLE);
                viewHolder.btn3.setVisibility(View.INVISIBLE);
            } else {
                // Every other row is drawn collapsed, which also resets recycled rows that were
                // left expanded.
                viewHolder.tvSummary.setVisibility(View.GONE);
                viewHolder.llButton.setVisibility(View.GONE);
            }
            viewHolder.pbContinue.setVisibility(View.VISIBLE);

            viewHolder.tvTitle.setOnClickListener(onEpisodeItemHeaderClick);
            // The position read back by onEpisodeItemHeaderClick.
            viewHolder.tvTitle.setTag(position);

            return vi;
        }
    }

    /**
     * Caches the child views of one episode row so getView avoids repeated findViewById calls.
     */
    static class ViewHolderEpisode {
        TextView tvTitle;
        TextView tvSummary;
        Button btn1;
        Button btn2;
        Button btn3;
        ProgressBar pbContinue;
        LinearLayout llButton;
    }
}
