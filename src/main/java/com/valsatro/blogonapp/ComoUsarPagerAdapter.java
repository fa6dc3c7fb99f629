/*
 * Feeds a FragmentPagerAdapter from a fragment list supplied by the caller: each position maps to
 * the list entry at that index, and the page count is the list size.
 */
package com.valsatro.blogonapp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the walkthrough, in the order of the list given by ComoUsarActivity.
 */
public class ComoUsarPagerAdapter extends FragmentPagerAdapter
{
    private List<Fragment> fragments;

    public ComoUsarPagerAdapter(FragmentManager fm, List<Fragment> fragments)
    {
        super(fm);
        // The list is kept by reference, not copied, and a null list fails at the first getCount.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position)
    {
        return this.fragments.get(position);
    }

    @Override
    public int getCount()
    {
        return this.fragments.size();
    }
}
