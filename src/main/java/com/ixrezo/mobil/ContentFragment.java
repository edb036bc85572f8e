/*
 * Shows a list of content for one category, with a progress bar until the list is filled.
 * newInstance stores the category id and name as arguments. onCreateView inflates the layout and
 * reads back the id. updateData later attaches whatever adapter has been placed in mAdapter and
 * swaps the progress bar for the list.
 */
package com.ixrezo.mobil;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixrezo.mobil.adapters.MatchAdapter;

public class ContentFragment extends Fragment {

    public String mCategoryId;
    public ProgressBar mProgressContent;
    public ListView mContentList;
    public MatchAdapter mAdapter;
    public Context mContext;

    /**
     * Values go into the arguments Bundle so the platform can re-create the fragment with the same
     * category; only the id is read back in this class.
     */
    public static ContentFragment newInstance(String catId, String name) {
        ContentFragment myFragment = new ContentFragment();

        Bundle args = new Bundle();
        args.putString("CategoryId", catId);
        args.putString("CategoryName", name);
        myFragment.setArguments(args);

        return myFragment;
    }

    public ContentFragment() {
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frame = inflater.inflate(R.layout.fragment_content_sport, container, false);
        Bundle args = getArguments();
        mProgressContent = (ProgressBar) frame.findViewById(R.id.pbContent);
        mContentList = (ListView) frame.findViewById(R.id.lvContent);

        mCategoryId = args.getString("CategoryId");
        mContext = getActivity().getApplicationContext();
        // A freshly inflated ListView has no adapter, so its count is 0 and the spinner shows
        // until updateData runs.
        if (mContentList.getCount() < 1)
            mProgressContent.setVisibility(View.VISIBLE);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Does nothing while mAdapter is null. It needs the fragment's view to exist, because the
     * views are looked up again through getView() rather than through the stored fields.
     */
    public void updateData() {
        if (mAdapter != null) {
            mProgressContent = (ProgressBar) getView().findViewById(R.id.pbContent);
            mContentList = (ListView) getView().findViewById(R.id.lvContent);
            mProgressContent.setVisibility(View.GONE);
            mContentList.setAdapter(mAdapter);
            mContentList.setVisibility(View.VISIBLE);
            ((BaseAdapter) mContentList.getAdapter()).notifyDataSetChanged();
        }
    }
}
