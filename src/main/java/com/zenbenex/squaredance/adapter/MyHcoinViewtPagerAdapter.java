/*
 * Serves a prebuilt list of fragments to a ViewPager, with tab titles taken from a parallel array.
 * The same position indexes both the list and the array, so tabTitle must be at least as long as
 * listpagers.
 */
package com.zenbenex.squaredance.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyHcoinViewtPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Also passed to the superclass, which adds and reattaches the fragments.
	 */
	private FragmentManager fm;
	private String[] tabTitle;
	ArrayList<Fragment> listpagers;

	public MyHcoinViewtPagerAdapter(FragmentManager fm, String[] tabTitle, ArrayList<Fragment> listpagers) {
		super(fm);
		this.fm = fm;
		this.tabTitle = tabTitle;
		this.listpagers = listpagers;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the existing instance; FragmentPagerAdapter calls getItem only for positions
		// that have no fragment already in the manager.
		return listpagers.get(position);

	}

	@Override
	public int getCount() {
		return listpagers.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Throws ArrayIndexOutOfBoundsException if there are fewer titles than fragments.
		return tabTitle[position];

	}
}
