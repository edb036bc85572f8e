/*
 * Shows products as poster cards in a RecyclerView. The card layout is picked from two inputs: the
 * store flag from Global and the screen type given at construction. The view holder finds the
 * poster and title views and sets a placeholder image. onBindViewHolder loads the poster through
 * the shared Volley image loader and reports poster taps, with the item's position, to the
 * MovieAdapterInterface listener.
 */
package com.ixrezo.mobil.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixrezo.mobil.R;
import com.ixrezo.mobil.interfaces.MovieAdapterInterface;
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.utils.DigiPlayApp;
import com.ixrezo.mobil.utils.Enums;
import com.ixrezo.mobil.utils.Global;

import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MovieViewHolder>{

	public List<Product> mList;
	Context mContext;
	ImageLoader mImageLoader;
	MovieAdapterInterface mListener;
	/**
	 * Defaults to Main, so the three-argument constructor produces the main-screen layouts.
	 */
	Enums.MenuType mScreenType = Enums.MenuType.Main;

    public static class MovieViewHolder extends RecyclerView.ViewHolder {
		public NetworkImageView mImageView;
		public TextView mTextView;

        public MovieViewHolder(View itemView) {
            super(itemView);
            mImageView = (NetworkImageView) itemView.findViewById(R.id.imgCard);
            // NetworkImageView shows this resource until the poster from the URL has loaded.
            mImageView.setDefaultImageResId(R.mipmap.ic_insert_photo);
            mTextView = (TextView)itemView.findViewById(R.id.titleCard);
        }
    }
    
    public MovieAdapter(Context c, List<Product> list, MovieAdapterInterface listener) {
		mList = list;
		mContext = c;
		mImageLoader = DigiPlayApp.getInstance().getImageLoader();
		mListener = listener;
    }

    public MovieAdapter(Context c, List<Product> list, MovieAdapterInterface listener, Enums.MenuType type) {
		mList = list;
		mContext = c;
		mImageLoader = DigiPlayApp.getInstance().getImageLoader();
		mListener = listener;
		mScreenType = type;
    }
    
	@Override
	public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView;
		if (!Global.isStoreActive(mContext)) {
			// Main and Recommendation have their own layouts; any other MenuType falls through to
			// the category-screen layout. The same mapping is repeated for the store variants
			// below.
			if(mScreenType == Enums.MenuType.Main)
				itemView = LayoutInflater.from(mContext).inflate
					(R.layout.card_item_film, parent, false);
			else if(mScreenType == Enums.MenuType.Recommendation)
				itemView = LayoutInflater.from(mContext).inflate
					(R.layout.card_item_film_recommendation, parent, false);
			else
				itemView = LayoutInflater.from(mContext).inflate
					(R.layout.card_item_film_category_screen, parent, false);
		}
		else{
			if(mScreenType == Enums.MenuType.Main)
				itemView = LayoutInflater.from(mContext).inflate
					(R.layout.store_card_item_film, parent, false);
			else if(mScreenType == Enums.MenuType.Recommendation)
				itemView = LayoutInflater.from(mContext).inflate
					(R.layout.store_card_item_film_recommendation, parent, false);
			else
				itemView = LayoutInflater.from(mContext).inflate
					(R.layout.store_card_item_film_category_screen, parent, false);
		}

		return new MovieViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(MovieViewHolder holder, final int position) {
		holder.mTextView.setText(mList.get(position).getTitleRegional());
		holder.mImageView.setImageUrl(mList.get(position).getPoster(), DigiPlayApp.getInstance().getImageLoader());
		// Only the poster is clickable, not the title. The callback receives the position captured
		// at bind time.
		holder.mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.MovieAdapterCallback("test", position);
			}
		});
	}
	@Override
	public int getItemCount() {
		return mList.size();
	}
	
	@Override
	public long getItemId(int i) {
		// Same precondition as the other adapters: product IDs must parse as longs, or
		// NumberFormatException is thrown.
		return Long.parseLong(mList.get(i).getID());
	}
}
