/*
 * Shows a RecyclerView list of products with a watched-progress bar on each card, bound from the
 * Product list passed in. onCreateViewHolder picks one of two card layouts from the store flag in
 * Global. The view holder looks up the card's child views once. onBindViewHolder fills those views
 * and turns the product's follow-me marker into a 0–100 progress value. Tapping a card reports its
 * list position to the MovieAdapterInterface listener.
 */
package com.ixrezo.mobil.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixrezo.mobil.R;
import com.ixrezo.mobil.interfaces.MovieAdapterInterface;
import com.ixrezo.mobil.models.FollowMeMarker;
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.utils.DigiPlayApp;
import com.ixrezo.mobil.utils.Global;

import java.util.List;

public class ContinueAdapter extends RecyclerView.Adapter<ContinueAdapter.ContinueViewHolder>{
	
	/**
	 * Assigned by reference in the constructor, so the adapter reads the caller's list directly;
	 * later changes to it show once the adapter is notified.
	 */
	List<Product> mList;
	Context mContext;
	ImageLoader mImageLoader;
	MovieAdapterInterface mListener;
	
    public static class ContinueViewHolder extends RecyclerView.ViewHolder {
		public NetworkImageView mImageView;
		public TextView mTextTitle;
		public TextView mTextTime;
		public TextView mTextSummary;
		public ProgressBar mProgress;
		public CardView mLayout;

        public ContinueViewHolder(View itemView) {
            super(itemView);
            mImageView = (NetworkImageView) itemView.findViewById(R.id.imgCard);
            mTextTitle = (TextView)itemView.findViewById(R.id.tvTitle);
            mTextTime= (TextView)itemView.findViewById(R.id.tvInfo1);
            mTextSummary = (TextView)itemView.findViewById(R.id.tvInfo2);
            mProgress = (ProgressBar)itemView.findViewById((R.id.pbTimeLine));
            mLayout = (CardView) itemView.findViewById(R.id.card_view);
        }
    }
    
    public ContinueAdapter(Context c, List<Product> list, MovieAdapterInterface listener) {
		mList = list;
		mContext = c;
		mImageLoader = DigiPlayApp.getInstance().getImageLoader();
		mListener = listener;
    }
    
	@Override
	public ContinueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View itemView;
		// Both layouts must contain every id the view holder looks up. Otherwise findViewById
		// yields null and the set calls in onBindViewHolder fail.
		if (!Global.isStoreActive(mContext)) {
			itemView = LayoutInflater.from(mContext).inflate
					(R.layout.card_item_continue, parent, false);
		}
		else{
			itemView = LayoutInflater.from(mContext).inflate
					(R.layout.store_card_item_continue, parent, false);	
		}
		return new ContinueViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(ContinueViewHolder holder, final int position) {
		holder.mTextTitle.setText(mList.get(position).getTitleOriginal());
		holder.mTextTime.setVisibility(View.GONE);
		holder.mTextSummary.setText(mList.get(position).getOfficialReview());
		
		// Stays 0 when there is no marker or no watched time. Multiplying before dividing keeps
		// integer precision: 1800 s marked of 3600 gives 1800*100/3600 = 50, whereas 1800/3600*100
		// would give 0.
		int mWatchedPercentage = 0;
		FollowMeMarker marker = mList.get(position).getFollowMeMarker();
		if (marker != null && marker.getMarkedTimeInSeconds() > 0)
			mWatchedPercentage = marker.getMarkedTimeInSeconds() * 100 / marker.getTotalDuration();
		
		holder.mLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the position captured when this holder was bound, with an empty string as
				// the first argument.
				mListener.MovieAdapterCallback("", position);
			}
		});
		holder.mProgress.setMax(100);
		holder.mProgress.setProgress(mWatchedPercentage);
		
		holder.mImageView.setImageUrl(mList.get(position).getPoster(), mImageLoader);
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}
	
	@Override
	public long getItemId(int i) {
		// Each product ID must be a decimal string; otherwise Long.parseLong throws
		// NumberFormatException.
		return Long.parseLong(mList.get(i).getID());
	}
}
