/*
 * Binds a ListView of products that are match or channel broadcasts, recycling row views through a
 * MatchViewHolder stored as the row's tag. getView styles the channel title by live state and
 * converts the event start timestamp to a local date and time. It then picks one of two row
 * arrangements. With a Match, the row shows teams and logos. Without one, it shows the regional
 * title with the date and time. All rows share one view type, so a recycled row may have shown
 * either arrangement before.
 */
package com.ixrezo.mobil.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixrezo.mobil.R;
import com.ixrezo.mobil.models.Match;
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.utils.DigiPlayApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MatchAdapter extends BaseAdapter implements ListAdapter {

    List<Product> mList;
	ImageLoader mImageLoader;
	Context mContext;

    /**
     * Caches one inflated row's child views, so a recycled row skips the findViewById lookups.
     */
    public static class MatchViewHolder {
		NetworkImageView mAwayLogo;
		TextView mAwayName;
		NetworkImageView mHomeLogo;
		TextView mHomeName;
		TextView mInfo1;
		TextView mInfo2;
		TextView mInfo3;
		LinearLayout mContainer;
		TextView mTitle;
		ImageView mStatus;
    }
	
    public MatchAdapter(Context c, List<Product> list) {
		mList = list;
		mContext = c;
		mImageLoader = DigiPlayApp.getInstance().getImageLoader();
    }

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
    public int getCount() {
		return mList.size();
	}

	@Override
    public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
    public long getItemId(int i) {
		// Requires numeric ID strings; otherwise Long.parseLong throws NumberFormatException.
		return Long.parseLong(mList.get(i).getID());
	}

	@Override
	public int getItemViewType(int position) {
		// A single row type, matching getViewTypeCount, means any earlier row can come back as
		// convertView.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		MatchViewHolder viewHolder;
	    		
		// A row is inflated and its holder built only when there is no view to recycle. Otherwise
		// the holder is read back from the tag set below.
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate
				(R.layout.fragment_category_match, null);
				viewHolder = new MatchViewHolder();
				
			viewHolder.mAwayLogo = (NetworkImageView)view.findViewById(R.id.ivVisitor);
			viewHolder.mAwayName = (TextView)view.findViewById(R.id.tvVisitor);
			viewHolder.mHomeLogo = (NetworkImageView)view.findViewById(R.id.ivHome);
			viewHolder.mHomeName = (TextView)view.findViewById(R.id.tvHome);
			viewHolder.mInfo1 = (TextView)view.findViewById(R.id.tvInfo1);
			viewHolder.mInfo2 = (TextView)view.findViewById(R.id.tvInfo2);
			viewHolder.mInfo3 = (TextView)view.findViewById(R.id.tvInfo3);
			viewHolder.mStatus = (ImageView)view.findViewById(R.id.ivStatus);
			viewHolder.mContainer = (LinearLayout)view.findViewById(R.id.llContainer);
			viewHolder.mTitle = (TextView)view.findViewById(R.id.tvTitle);
			
            view.setTag(viewHolder);
			} else {
	            view = convertView;
	            viewHolder = (MatchViewHolder)view.getTag();
		}
	
		Product item = mList.get(position);
		
		// The background is set on every bind because a recycled row would otherwise keep the
		// other drawable.
		if(!item.isLive())
			viewHolder.mTitle.setBackground(mContext.getResources().getDrawable(R.drawable.tv_custom_passive));
		else
			viewHolder.mTitle.setBackground(mContext.getResources().getDrawable(R.drawable.tv_custom));
		viewHolder.mTitle.setText(item.getChannelName());
		
		Match match = item.getMatch();
		
		Calendar cal = Calendar.getInstance();
		// The quoted 'Z' is matched as a literal character, so the format is set to UTC to read
		// the timestamp as the UTC time it is.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		dateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		String progDate = "";
		String progTime = "";

		try {
			// Only the parsing format is UTC. The two formats below use the device's default time
			// zone, so a start of 18:30:00.000Z shows as 21:30 in a UTC+3 zone, and the date can
			// roll over the same way.
			Date dt = dateformat.parse(item.getEventStartDate());
			cal.setTime(dt);
			
			dateformat = new SimpleDateFormat("HH:mm");
			progTime = dateformat.format(cal.getTime());

			dateformat = new SimpleDateFormat("dd-MM-yyyy");
			progDate = dateformat.format(cal.getTime());
		} catch (ParseException e) {}
		// Each branch sets the visibility of every view it uses, because the recycled row may come
		// from the other branch.
		if (match != null)
		{
			viewHolder.mAwayLogo.setImageUrl(match.getAwayTeamLogo(), DigiPlayApp.getInstance().getImageLoader());
			viewHolder.mHomeLogo.setImageUrl(match.getHomeTeamLogo(), DigiPlayApp.getInstance().getImageLoader());
			viewHolder.mAwayName.setText(match.getAwayTeamName());
			viewHolder.mHomeName.setText(match.getHomeTeamName());
			
			viewHolder.mStatus.setImageResource(R.mipmap.ic_play);
			
			viewHolder.mAwayLogo.setVisibility(View.VISIBLE);
			viewHolder.mHomeLogo.setVisibility(View.VISIBLE);
			viewHolder.mAwayName.setVisibility(View.VISIBLE);
			viewHolder.mHomeName.setVisibility(View.VISIBLE);
			
			// Live matches show the play icon in place of date and time. Others show the date in
			// mInfo2 and the time in mInfo3, and mInfo1 stays hidden in both cases.
			if(item.isLive())
			{
				viewHolder.mStatus.setVisibility(View.VISIBLE);
				viewHolder.mInfo1.setVisibility(View.GONE);
				viewHolder.mInfo2.setVisibility(View.GONE);
				viewHolder.mInfo3.setVisibility(View.GONE);
			}
			else
			{
				viewHolder.mStatus.setVisibility(View.GONE);
				viewHolder.mInfo1.setVisibility(View.GONE);
				viewHolder.mInfo2.setVisibility(View.VISIBLE);
				viewHolder.mInfo3.setVisibility(View.VISIBLE);
				
				viewHolder.mInfo2.setText(progDate);
				viewHolder.mInfo3.setText(progTime);
			}
		}
		else
		{
			// Without a Match, the team views and status icon are hidden, and the three info lines
			// show the regional title, date and time.
			viewHolder.mAwayLogo.setVisibility(View.GONE);
			viewHolder.mHomeLogo.setVisibility(View.GONE);
			viewHolder.mAwayName.setVisibility(View.GONE);
			viewHolder.mHomeName.setVisibility(View.GONE);
			viewHolder.mStatus.setVisibility(View.GONE);
			
			viewHolder.mInfo1.setVisibility(View.VISIBLE);
			viewHolder.mInfo2.setVisibility(View.VISIBLE);
			viewHolder.mInfo3.setVisibility(View.VISIBLE);
			viewHolder.mInfo1.setText(item.getTitleRegional());
			viewHolder.mInfo2.setText(progDate);
			viewHolder.mInfo3.setText(progTime);
		}
		return view;	
    }
}
