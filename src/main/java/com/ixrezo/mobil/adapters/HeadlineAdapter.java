package com.ixrezo.mobil.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Vector;

/**
 * Pages of the headline carousel, one fragment per item, in the order given.
 */
public class HeadlineAdapter extends SlideFragmentAdapter {

    public HeadlineAdapter(FragmentManager fm, Vector<Fragment> fragments) {
        super(fm, fragments);
    }
}
