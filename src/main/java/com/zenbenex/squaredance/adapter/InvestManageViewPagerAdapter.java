/*
 * Pages through a fixed list of XListView instances, one view per page, in a ViewPager.
 * instantiateItem attaches the page's list view to the pager and returns the view itself as the
 * page key. destroyItem removes that view, and isViewFromObject matches a view to its key by
 * identity.
 */
package com.zenbenex.squaredance.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class InvestManageViewPagerAdapter extends PagerAdapter {

	private List<XListView> listViews;

	public InvestManageViewPagerAdapter(ArrayList<XListView> listViews) {
		this.listViews = listViews;
	}

	@Override
	public int getCount() {
		return listViews.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		System.out.println("第几个pager==" + position);
		try {
			// A view can have only one parent. If the list view is still attached somewhere, it is
			// detached first, because adding it again would throw IllegalStateException.
			if (listViews.get(position).getParent() == null) {
				((ViewPager) container).addView(listViews.get(position), 0);
			} else {
				((ViewGroup) listViews.get(position).getParent()).removeView(listViews.get(position));
				((ViewPager) container).addView(listViews.get(position), 0);
			}
		} catch (Exception e) {
			// Any exception is only printed, and the same view is still returned as the page key.
			e.printStackTrace();
		}
		return listViews.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Reference comparison works because each page's key is the page view itself.
		return view == (View) object;
	}
}
