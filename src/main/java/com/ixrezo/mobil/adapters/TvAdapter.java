/*
 * Shows channels as cards in a RecyclerView and reports taps to a TvAdapterInterface listener. The
 * mHasMenuIcon flag, fixed at construction, decides both which layout is inflated and whether the
 * holder looks up and binds a menu icon. Each clickable view carries its bound position as a tag.
 * The click handler reads that tag back to fetch the Channel from mList, passing false for a cover
 * tap and true for a menu tap.
 */
package com.ixrezo.mobil.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixrezo.mobil.R;
import com.ixrezo.mobil.interfaces.TvAdapterInterface;
import com.ixrezo.mobil.models.Channel;
import com.ixrezo.mobil.utils.DigiPlayApp;

import java.util.List;

public class TvAdapter extends RecyclerView.Adapter<TvAdapter.TvViewHolder>{
	
	List<Channel> mList;
	Context mContext;
	ImageLoader mImageLoader;
	TvAdapterInterface mListener;
	/**
	 * Defaults to true, so the three-argument constructor uses the card layout with a menu icon.
	 */
	boolean mHasMenuIcon = true;
	
    /**
     * Non-static so the constructor can read mHasMenuIcon. mImageMenu stays null when the flag is
     * false.
     */
    public class TvViewHolder extends RecyclerView.ViewHolder {
		public NetworkImageView mImageView;
		public TextView mTextView;

        public TvViewHolder(View itemView) {
            super(itemView);
            mImageView = (NetworkImageView) itemView.findViewById(R.id.imgCard);
            mTextView = (TextView)itemView.findViewById(R.id.titleCard);
            if(mHasMenuIcon)
            	mImageMenu = (ImageView)itemView.findViewById(R.id.imgMenu);
        }
        
        public ImageView mImageMenu;
    }
    
    public TvAdapter(Context c, List<Channel> list, TvAdapterInterface listener) {
		mList = list;
		mContext = c;
		mImageLoader = DigiPlayApp.getInstance().getImageLoader();
		mListener = listener;
    }

    public TvAdapter(Context c, List<Channel> list, TvAdapterInterface listener, boolean hasMenu) {
		mList = list;
		mContext = c;
		mImageLoader = DigiPlayApp.getInstance().getImageLoader();
		mListener = listener;
		mHasMenuIcon = hasMenu;
    }
    
	@Override
	public TvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView;
		// With the flag off, the player-screen list layout is inflated and no menu view is looked
		// up.
		if (mHasMenuIcon) {
			itemView = LayoutInflater.from(mContext).inflate
					(R.layout.card_item_tv, parent, false);
		}
		else{
			itemView = LayoutInflater.from(mContext).inflate
				(R.layout.list_item_tv_player_screen, parent, false);
		}

		return new TvViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(TvViewHolder holder, final int position) {
		holder.mTextView.setText(mList.get(position).getTitle());
		holder.mImageView.setImageUrl(mList.get(position).getCoverImagePath(), mImageLoader);
		// The click handler picks the channel from this tag rather than from a captured variable.
		// The tag is rewritten on every bind, so a recycled holder always points at its current
		// item.
		holder.mImageView.setTag(Integer.valueOf(position));
		holder.mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A cover tap sends false as the second argument, which separates it from the menu
				// tap below.
				mListener.TvAdapterCallback(mList.get((Integer) v.getTag()), false);
			}
		});
		// The menu listener is bound only when the icon was looked up; otherwise mImageMenu is null.
		if (mHasMenuIcon) {
			holder.mImageMenu.setTag(Integer.valueOf(position));
			holder.mImageMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					mListener.TvAdapterCallback(mList.get(pos), true);
				}
			});
		}
	}
	@Override
	public int getItemCount() {
		// A null list is reported as zero items, so no bind or ID lookup is requested for it.
		return (mList == null ? 0 : mList.size());
	}
	
	@Override
	public long getItemId(int i) {
		// Channel IDs must be decimal strings; otherwise Long.parseLong throws
		// NumberFormatException.
		return Long.parseLong(mList.get(i).getID());
	}
    
    static int currentPosition;
}
