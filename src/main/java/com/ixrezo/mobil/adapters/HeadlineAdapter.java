package com.ixrezo.mobil.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Vector;

/**
 * Pages of the headline carousel, one fragment per item, in the order given.
 */
public class HeadlineAdapter extends FragmentPagerAdapter {

    private final Vector<Fragment> mFragments;

    public HeadlineAdapter(FragmentManager fm, Vector<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
