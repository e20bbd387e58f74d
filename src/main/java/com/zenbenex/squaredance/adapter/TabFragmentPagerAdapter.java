/*
 * Feeds a ViewPager fragments from a list and tab titles from a parallel array, both looked up by
 * page position.
 */
package com.zenbenex.squaredance.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
    private FragmentManager fm;
    private String[] tabTitle;
    ArrayList<Fragment> listpagers;

    public TabFragmentPagerAdapter(FragmentManager fm, String[] tabTitle, ArrayList<Fragment> listpagers) {
        super(fm);
        this.fm = fm;
        this.tabTitle = tabTitle;
        this.listpagers =listpagers;
    }

    @Override
    public Fragment getItem(int position) {
        return listpagers.get(position);
    }

    @Override
    public int getCount() {
        return listpagers.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles share the fragments' positions, so tabTitle needs at least as many entries as
        // listpagers or this throws ArrayIndexOutOfBoundsException.
        return tabTitle[position];
    }
}
