/*
 * Pages through a fixed list of fragments, one page per list entry. A null list gives zero pages,
 * and getItem returns null rather than throwing.
 */
package com.zenbenex.squaredance.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class SportBicycleAdapter extends FragmentPagerAdapter {

ArrayList<Fragment> listpagers;
public SportBicycleAdapter(FragmentManager fm,ArrayList<Fragment> listfragment) {
    super(fm);
    this.listpagers =listfragment;
}

@Override
public Fragment getItem(int position) {
    return listpagers != null ? listpagers.get(position) : null;
}

@Override
public int getCount() {
    return listpagers != null ? listpagers.size() : 0 ;
}

}
