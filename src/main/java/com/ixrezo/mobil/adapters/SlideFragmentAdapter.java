package com.ixrezo.mobil.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages over the fragments given (a category screen, the headline carousel). getItem hands back
 * the list's own instance, which CategoryActivity casts back to read the current page.
 */
public class SlideFragmentAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments;

    public SlideFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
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
