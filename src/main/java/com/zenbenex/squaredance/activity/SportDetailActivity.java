/*
 * Shows the illustrated steps of one movement as swipeable pages. When a network is available they
 * come from the server; otherwise they are rebuilt from a local database cache. onCreate reads the
 * movement from the intent and connects the pager to an adapter that shares the activity's
 * fragments list, then either posts a request or reads the cache. A successful response fills
 * imageUrls and descriptions, replaces the cached row for the movement and rebuilds the pages,
 * while a failed request falls back to the cache. Page one carries the whole description list,
 * each later page one image and its text, and the bottom indicator is resized to the page count.
 */
package com.zenbenex.squaredance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.XutilsApplication;
import com.zenbenex.squaredance.bean.SportDetailInfo;
import com.zenbenex.squaredance.bean.SportInfo;
import com.zenbenex.squaredance.db.info.ActionDetailDBInfo;
import com.zenbenex.squaredance.fragment.ActionDetailFragment;
import com.zenbenex.squaredance.ui.BottomLineLayout;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 运动图解细节
 * 
 */
public class SportDetailActivity extends FragmentActivity {
	/**
	 * Movement id passed as "testid"; when it is non-zero it replaces the SportInfo id in the
	 * server request.
	 */
	private int testId;
	private DbManager db;
	
	private ViewPager viewPager;
	private NewImActivityAdapter pagerAdapter;
	/**
	 * The adapter reads this same list instance, so clearing and refilling it and then calling
	 * notifyDataSetChanged changes the pager's page count.
	 */
	private ArrayList<ActionDetailFragment> fragments = new ArrayList<>();
	private BottomLineLayout bottomLayout;
	List<String> imageUrls = new ArrayList<>();
	ArrayList<String> descriptions = new ArrayList<>();
	
	private SportInfo sportInfo;
	private String fromHome;
	/**
	 * Images and descriptions joined in the form stored in an ActionDetailDBInfo row, each entry
	 * followed by "_", e.g. "a.png_b.png_".
	 */
	private String pngJoined = "";
	private String descJoined = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = ((XutilsApplication) x.app()).getDbManager();
		setContentView(R.layout.activity_sprot_detail);
		
		Intent intent = getIntent();
		// The movement being shown; its id selects the cache row and is sent to the server unless
		// testId is set.
		sportInfo = (SportInfo) intent.getSerializableExtra("resultInfo");
		fromHome = intent.getStringExtra("isFromHome");
		testId = intent.getIntExtra("testid",0);
		viewPager = (ViewPager) findViewById(R.id.vp_sport_detail);
		pagerAdapter = new NewImActivityAdapter(getSupportFragmentManager(), fragments);
		bottomLayout = (BottomLineLayout) findViewById(R.id.bottomlayoutl);
		viewPager.setAdapter(pagerAdapter);
		// initPager later moves the pager to page 0 after the data loading has been started.
		viewPager.setCurrentItem(2);

		if (T.hasNetwork()) {
			requestDetails();
		} else {
			loadDetailsFromDb();
		}
		// Runs after the data loading starts; on the offline path the fragments are already built,
		// so the offscreen limit covers every page.
		initPager();
		
	}

	/**
	 * Builds the pages from the cached row whose id matches the movement. Nothing is built when
	 * findAll returns null, and a DbException is only printed.
	 */
	private void loadDetailsFromDb() {
		int i;
		List<ActionDetailDBInfo> dbInfo;
		try {
			dbInfo = db.findAll(ActionDetailDBInfo.class);
			if (dbInfo != null) {
				imageUrls.clear();
				descriptions.clear();
				for (ActionDetailDBInfo p : dbInfo) {
					// Only the first matching row is used; if none matches, the joined strings
					// keep whatever value they already held.
					if(sportInfo.getId() == p.getId()){
						pngJoined = p.getDet_png();
						descJoined = p.getDet_desc();
						break;
					}
				}
				// String.split drops trailing empty strings, so "a.png_b.png_" yields two entries,
				// while a still-empty string yields one empty entry.
				String[] pngs = pngJoined.split("_");
				String[] descs = descJoined.split("_");
				// The loop stops at whichever of the two cached lists is shorter.
				for(i = 0;i<descs.length && i<pngs.length;i++){
					descriptions.add(descs[i]);
					imageUrls.add(pngs[i]);
				}
				// The pages are rebuilt from scratch, so repeated loads do not add to earlier
				// pages.
				fragments.clear();
				// 读取数据成功
				ActionDetailFragment fragment = new ActionDetailFragment();
				Bundle bundle = new Bundle();
				// Page "1" gets the full description list rather than a single image; the image
				// pages are numbered from "2".
				bundle.putString("page", "1");
				bundle.putString("isFromHome", fromHome);
				bundle.putStringArrayList("descs", descriptions);
				bundle.putSerializable("detail", sportInfo);
				fragment.setArguments(bundle);
				fragments.add(fragment);
				for (i = 0; i < imageUrls.size(); i++) {
					fragment = new ActionDetailFragment();
					bundle = new Bundle();
					bundle.putString("page", "" + (i + 2));
					bundle.putString("isFromHome", fromHome);
					bundle.putString("img", imageUrls.get(i));
					bundle.putString("desc", descriptions.get(i));
					bundle.putSerializable("detail", sportInfo);
					fragment.setArguments(bundle);
					fragments.add(fragment);
				}
				// Sizes the indicator to one mark per page, including the summary page.
				bottomLayout.initViews(fragments.size(), 40, 20);
				pagerAdapter.notifyDataSetChanged();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the movement id to the detail endpoint through XUtil.md5Post together with the device
	 * IMEI; the reply arrives in detailCallback.
	 */
	private void requestDetails() {
		Map<String, Object> params = T.getMap();
		if(testId != 0){
			params.put("movementid", testId);
		}else{
			params.put("movementid", sportInfo.getId());
		}
		XUtil.md5Post("/getmovementelement",
				params, detailCallback,T.getIMEI());
	}

	private org.xutils.common.Callback.CommonCallback<String> detailCallback = new org.xutils.common.Callback.CommonCallback<String>() {

		@Override
		public void onSuccess(String result) {
			parseDetailResponse((String) result);
		}

		// Parses the JSON with Gson and acts only on code 200; any other code leaves the pages
		// untouched.
		public void parseDetailResponse(String result) {
			int i;
			Log.i("成功", result);
			// * 解析
			SportDetailInfo resultInfo = new Gson().fromJson(result,
					SportDetailInfo.class);
			if (resultInfo.getCode() == 200) {
				for (SportDetailInfo.Result resultDetail : resultInfo.getData().getResult()) {
					imageUrls.add(resultDetail.getImg());
					descriptions.add(resultDetail.getInstructions());
				}
				try {
					// The movement's old cache row is deleted before a fresh one is saved, so the
					// id keeps a single row.
					db.delete(ActionDetailDBInfo.class,
							WhereBuilder.b("id", "=", sportInfo.getId()));
					ActionDetailDBInfo dbInfo = new ActionDetailDBInfo();
					// Each entry is appended with a trailing "_", e.g. ["a","b"] becomes "a_b_",
					// which is the form loadDetailsFromDb splits.
					for(i = 0;i<imageUrls.size();i++){
						pngJoined = pngJoined + imageUrls.get(i)+"_";
						descJoined = descJoined + descriptions.get(i)+"_";
					}
					dbInfo.setId(sportInfo.getId());
					dbInfo.setDet_desc(descJoined);
					dbInfo.setDet_png(pngJoined);
					db.save(dbInfo);
				} catch (DbException e) {
					e.printStackTrace();
				}
				fragments.clear();
				// 读取数据成功
				ActionDetailFragment fragment = new ActionDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putString("page", "1");
				bundle.putString("isFromHome", fromHome);
				bundle.putStringArrayList("descs", descriptions);
				bundle.putSerializable("detail", sportInfo);
				fragment.setArguments(bundle);
				fragments.add(fragment);
				i = 0;
				int pngssize = imageUrls.size();
				Log.i("pngssize", pngssize + "");
				for (; i < pngssize; i++) {
					fragment = new ActionDetailFragment();
					bundle = new Bundle();
					bundle.putString("page", "" + (i + 2));
					bundle.putString("isFromHome", fromHome);
					bundle.putString("img", imageUrls.get(i));
					bundle.putString("desc", descriptions.get(i));
					bundle.putSerializable("detail", sportInfo);
					fragment.setArguments(bundle);
					fragments.add(fragment);
				}
				bottomLayout.initViews(fragments.size(), 40, 20);
				pagerAdapter.notifyDataSetChanged();

			}
		}

		@Override
		public void onFinished() {
			Log.i("完成", "完成");
		};

		@Override
		public void onError(Throwable error, boolean isOnCallback) {
			Log.i("错误", error + "");
			// isOnCallback is not consulted; every error leads to the cache read.
			loadDetailsFromDb();
		}

		@Override
		public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
			Log.i("退出", cex + "");
		}
	};

	private void initPager() {
		// The limit is taken from the list size at the moment this runs.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int arg0) {
						if (bottomLayout != null) {
							bottomLayout.changePosition(arg0);
						}
					}
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						
					}
					
					@Override
					public void onPageScrollStateChanged(int arg0) {
						
					}
				});
		viewPager.setCurrentItem(0);
	}

	/**
	 * Pager adapter backed by the list passed in, which is the activity's fragments list; every
	 * page has an empty title.
	 */
	public class NewImActivityAdapter extends FragmentPagerAdapter {

		private ArrayList<ActionDetailFragment> fragments;

		public NewImActivityAdapter(FragmentManager fm,
				ArrayList<ActionDetailFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}
	
	//统计页面时长
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so analytics records the time spent here under the
		// name "SportDetail".
		MobclickAgent.onPageStart("SportDetail");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SportDetail");
	}
}
