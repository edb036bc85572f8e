/*
 * Shows one category's TV channels in a grid and loads them from the channels service 20 at a time
 * as the user scrolls. getProducts posts a request, and onCompleted or onServerError receive the
 * result. bindProductList turns the JSON "Channels" array into Channel objects and adds them to
 * mTvList, which the inner adapter renders. mItemsLoading and mPageId are shared by the request
 * path and the scroll listener, so only one page is requested at a time. Tapping a channel hands
 * it to the host's CategoryManagerInterface, and the row's menu icon opens its guide instead.
 */
package com.ixrezo.mobil;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixrezo.mobil.helpers.DialogHelper;
import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.interfaces.CategoryManagerInterface;
import com.ixrezo.mobil.interfaces.TvAdapterInterface;
import com.ixrezo.mobil.models.Channel;
import com.ixrezo.mobil.models.MenuHelper;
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

public class TvFragment extends Fragment implements TvAdapterInterface, NetworkRequestListener {

    /**
     * Set in onAttach only when the host activity implements CategoryManagerInterface, and cleared
     * in onDetach.
     */
    private CategoryManagerInterface mListener;
    Context mContext;
    /**
     * Extra width in dp kept beside the grid; it stays 0 unless the tablet layout flag is set.
     */
    int usedSpace=0;
    int mColumnCount;
    boolean isTabletViewActive=false;
    String mCategoryId;
    GridView mGridView;
    AdapterForChannels mAdapter;
    ProgressBar mProgress;
    /**
     * Page number sent with each request; it starts at 1 and is incremented just before each later
     * page is requested.
     */
    int mPageId=1;
    /**
     * True from the moment a request is sent until a page has been bound; while true, the scroll
     * listener starts no new request.
     */
    boolean mItemsLoading;
    int mImageThumbWidth;
    int mImageThumbHeight;

    /**
     * Holds every page received so far, in arrival order; null until the first page is parsed.
     */
    List<Channel> mTvList;

    public TvFragment() {
        // Required empty public constructor
    }

    public static TvFragment newInstance(String catId) {
        TvFragment fragment = new TvFragment();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Column count and tablet flag must be read before getColumnSize runs, because it divides
        // by mColumnCount.
        mColumnCount= getResources().getInteger(R.integer.TvCategoryScreenColumnCount);
        isTabletViewActive=getResources().getBoolean(R.bool.IsTabletViewActive);

        // mContext must be set here, before getColumnSize, which passes it to
        // MenuHelper.CalculatePixel.
        mContext=getActivity();
        View view = inflater.inflate(R.layout.fragment_subcategory_tv, container, false);
        mGridView=(GridView) view.findViewById(R.id.gvGallery);
        mGridView.setOnItemClickListener(onItemClickListenerForItems);
        mGridView.setOnScrollListener(onScrollListenerForTvList);
        mGridView.setColumnWidth(getColumnSize());
        mGridView.setNumColumns(mColumnCount);
        mProgress=(ProgressBar)view.findViewById(R.id.pbSubCategory);

        // With a blank category id nothing is requested and the grid stays empty. If the view is
        // recreated while mTvList still holds items, only a new adapter is attached, so no page is
        // fetched again and mPageId keeps its value.
        if(!MenuHelper.IsNullOrWhiteSpace(mCategoryId)) {
            if(mTvList==null||mTvList.size()==0)
                getProducts();
            else {
                mAdapter = new AdapterForChannels();
                mGridView.setAdapter(mAdapter);
            }
        }

        return view;
    }

    /**
     * Splits the screen width evenly among the columns after subtracting the gaps and any tablet
     * drawer width. The sum is in dp and goes through MenuHelper.CalculatePixel before the
     * subtraction. For example, 3 columns on a phone give (3-1)*8 = 16; if that converts to 32 on
     * a 1080-pixel-wide screen, each column is (1080-32)/3 = 349 pixels.
     */
    private int getColumnSize(){
        int width = getResources().getDisplayMetrics().widthPixels;
        int totalSpace=(mColumnCount-1)*8;
        if(isTabletViewActive) {
            usedSpace=getResources().getInteger(R.integer.TabletViewDrawerSize);
        }
        totalSpace=totalSpace+usedSpace;
        totalSpace= MenuHelper.CalculatePixel(mContext,totalSpace);
        return (width-totalSpace)/mColumnCount;
    }


    private void getProducts(){
        mProgress.setVisibility(View.VISIBLE);
        // Set before the request is sent, so scroll events that arrive while it is in flight
        // cannot queue a second request for a later page.
        mItemsLoading=true;
        Map<String, String> postParam = new HashMap<String,String>();
        postParam.put("categoryId", mCategoryId);
        postParam.put("pageId", String.valueOf(mPageId));
        postParam.put("pageSize", "20");
        NetworkHelper mHelper=new NetworkHelper();
        mHelper.requestJsonPost(Global.URL_CHANNELS, new JSONObject(postParam), this);
    }

    @Override
    public void onCompleted(String serviceResponseString){
        mProgress.setVisibility(View.GONE);
        if(serviceResponseString!=null) {
            JSONObject serviceResponse;
            try {
                serviceResponse = new JSONObject(serviceResponseString);
            } catch (JSONException e) {
                return;
            }
            bindProductList(serviceResponse);
        }
    }

    @Override
    public void onServerError(ServiceError serviceError){
        mProgress.setVisibility(View.GONE);
        // The error code "MWERR2001" is dropped without a dialog; every other code is shown to the
        // user.
        if(!serviceError.getErrorCode().equals("MWERR2001"))
            DialogHelper.prepareDialog(mContext,serviceError);
    }

    private void bindProductList(JSONObject prodResponse){
        if(prodResponse!=null){
            JSONArray prods;
            try {
                // A response without a "Channels" array returns here, before mItemsLoading is
                // cleared, so later scrolling requests no further pages.
                prods=prodResponse.getJSONArray("Channels");
            }catch (JSONException e){
                return;
            }
            try {
                // The first page creates the list and attaches the adapter. Later pages are
                // appended to the same list, and notifyDataSetChanged redraws the grid without
                // moving the scroll position.
                if (mTvList == null) {
                    Type listType = new TypeToken<ArrayList<Channel>>() {
                    }.getType();
                    mTvList = new Gson().fromJson(prods.toString(), listType);

                    mAdapter = new AdapterForChannels();
                    mGridView.setAdapter(mAdapter);
                } else {
                    Type listType = new TypeToken<ArrayList<Channel>>() {
                    }.getType();
                    List<Channel> temp = new Gson().fromJson(prods.toString(), listType);
                    if(temp!=null) {
                        mTvList.addAll(temp);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Reached only after a successful bind, so the next page can be requested only
                // once this one is in the list.
                mItemsLoading=false;
            }catch (Exception e){}

        }
    }

    final AdapterView.OnItemClickListener onItemClickListenerForItems = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id){
            Channel channel=(Channel)parent.getItemAtPosition(position);
            // The full loaded list is stored globally before the host is told which channel was
            // tapped, with FragmentType.Tv.
            Global.setChannelList(mTvList);
            mListener.onProductClick(Enums.FragmentType.Tv, mCategoryId,null, channel, null);
        }
    };

    final AbsListView.OnScrollListener onScrollListenerForTvList = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Loads more when the last visible row reaches the end of the data. For example, with
            // items 14 to 19 visible out of 20, 14+6 >= 20, so page 2 is requested. The
            // totalItemCount>0 check keeps an empty grid from firing before the first page
            // arrives.
            boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount>0;
            if(loadMore && !mItemsLoading) {
                mPageId++;
                getProducts();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CategoryManagerInterface) {
            mListener = (CategoryManagerInterface) context;
        } else {
            // When the host does not implement CategoryManagerInterface, mListener stays null and
            // an error dialog is shown instead.
            DialogHelper.prepareErrorDialog(context,"DP200001",getResources().getString(R.string.title_unknown_error),
                    getResources().getString(R.string.alert_unknown_error));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

    }

    /**
     * Caches one card's child views in the view's tag so that recycled views skip the findViewById
     * lookups.
     */
    static class ViewHolder{
        NetworkImageView imgLogo;
        TextView tvCaption;
        TextView tvCurrent;
        TextView tvNext;
        ImageView imgMenu;
    }

    @Override
    public void TvAdapterCallback(Channel channelItem, boolean openGuide){

    }

    private class AdapterForChannels extends BaseAdapter{
        @Override
        public int getCount() {
            return mTvList==null?0:mTvList.size();
        }

        @Override
        public Object getItem(int position) {
            return mTvList!=null?mTvList.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            // Channel ids are parsed as numbers; an id that is not a numeric string makes
            // Long.parseLong throw.
            return mTvList!=null? Long.parseLong(mTvList.get(position).getID()):-1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new card is inflated only when the grid has no recycled view to offer; otherwise
            // the cached holder is reused.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.card_item_tv_category_screen, null);
                holder = new ViewHolder();
                holder.imgLogo=(NetworkImageView) convertView.findViewById(R.id.imgLogo);
                holder.tvCaption=(TextView)convertView.findViewById(R.id.tvTitle);
                holder.tvCurrent=(TextView)convertView.findViewById(R.id.tvCurrent);
                holder.tvNext=(TextView)convertView.findViewById(R.id.tvNext);
                holder.imgMenu=(ImageView)convertView.findViewById(R.id.imgMenu);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            Channel item=(Channel)getItem(position);
            if(item!=null){
                holder.imgLogo.setImageUrl(item.getCoverImagePath(), DigiPlayApp.getInstance().getImageLoader());
                holder.tvCaption.setText(item.getTitle());

                //get currently Broadcasting program, and get next broadcasting program
                String currentP="",nextP="";
                // The first guide program is shown as the current broadcast and the second as the
                // next one. Both texts default to empty when the guide, its list or an entry is
                // missing, so a recycled card never shows another channel's programs.
                if(item.getGuide()!=null&&item.getGuide().getCPrograms()!=null
                        &&item.getGuide().getCPrograms().size()>0) {
                    int programsCount=item.getGuide().getCPrograms().size();
                    if(item.getGuide().getCPrograms().get(0)!=null)
                        currentP=item.getGuide().getCPrograms().get(0).getPName();
                    else
                        currentP="";
                    if(programsCount>=2){
                        if(item.getGuide().getCPrograms().get(1)!=null)
                            nextP=item.getGuide().getCPrograms().get(1).getPName();
                        else
                            nextP="";
                    }
                }
                holder.tvCurrent.setText(currentP);
                holder.tvNext.setText(nextP);
                // The position is stored on the icon and read back when it is clicked, because
                // recycled cards are given a new position on every bind.
                holder.imgMenu.setTag(position);
                holder.imgMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos=(int)v.getTag();
                        // Sends FragmentType.Guide with the channel at the stored position in
                        // mTvList.
                        mListener.onProductClick(Enums.FragmentType.Guide, mCategoryId,null, mTvList.get(pos), null);
                    }
                });
            }

            return convertView;
        }
    }
}
