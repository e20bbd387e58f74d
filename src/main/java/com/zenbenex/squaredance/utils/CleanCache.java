/*
 * Removes groups of entries from one shared ACache, with each public method covering the keys that
 * one screen or action invalidates. Paged lists are stored under a base key plus a 1-based page
 * number, and the page count is kept in SPUtil. deleteNoticeCache and deleteSportListCache read
 * that count to know how many page keys to remove.
 */
package com.zenbenex.squaredance.utils;

import android.util.Log;

import org.xutils.x;

/**
 * @Description:清除缓存
 */

public class CleanCache {

	/**
	 * Initialised once when the class loads, so x.app() must already return the application before
	 * any method here is first used.
	 */
	private static ACache mACache = ACache.get(x.app());

	// 清除运动相关
	public static void cleanSportCache() {

		mACache.remove("/GetSportList");
		mACache.remove("/getactivitylist");
		mACache.remove("/getuseractivitylist");
		mACache.remove("/getuserintegral");
		mACache.remove("/getnoticelist");
		deleteNoticeCache();
		deleteSportListCache();
		cleanDZ();

	}

	// 删除公告列表缓存
	public static void deleteNoticeCache() {

		// A missing count reads as 0 and nothing is removed; the count itself is left in place.
		int pagesize = SPUtil.getInt(x.app(), "/getnoticelistpagesize", 0);

		for (int i = 0; i < pagesize; i++) {

			String page = "/getnoticelist" + (i + 1);
			if (mACache.remove(page)) {

				// The log tag holds the zero-based index, one below the page number in the removed
				// key: key /getnoticelist1 logs under /getnoticelist0.
				Log.i("/getnoticelist" + i, "delete---ok");

			} else {

				Log.i("/getnoticelist" + i, "delete---fail");

			}

		}

	}

	/**
	 * Removes every key that cleanSportCache does, plus the movement keyword, bike ride data,
	 * sign-in and phone book entries.
	 */
	public static void cleanAllCache() {

		mACache.remove("/GetSportList");
		mACache.remove("/getuseractivitylist");
		mACache.remove("/getactivitylist");
		mACache.remove("/GetMovementKeyWord");
		mACache.remove("/getnoticelist");
		mACache.remove("/getuserintegral");
		deleteNoticeCache();
		deleteSportListCache();
		mACache.remove("/GetBikeInfo");
		mACache.remove("bicycledata_speed");
		mACache.remove("bicycledata_pulse");
		mACache.remove("averagevelocity");
		mACache.remove("calories");
		mACache.remove("bicycledata_distance");
		cleanSignDateCache();
		cleanPhoneBook();
		cleanDZ();

	}

	// 删除运动列表缓存
	public static void deleteSportListCache() {

		int pagesize = SPUtil.getInt(x.app(), "/GetSportListpage", 0);

		for (int i = 0; i < pagesize; i++) {

			String page = "/GetSportList" + (i + 1);
			if (mACache.remove(page)) {

				Log.i("/GetSportList" + i, "delete---ok");

			} else {

				Log.i("/GetSportList" + i, "delete---fail");

			}

		}

	}

	// 添加社团清除的缓存
	public static void CleanAddClubIdCache() {

		mACache.remove("/getactivitylist");
		mACache.remove("/getuseractivitylist");
		mACache.remove("/getuserintegral");
		mACache.remove("/getnoticelist");

		deleteNoticeCache();

	}

	/** 清除骑行运动记录的缓存 **/
	public static void cleanBikeSportCache() {

		mACache.remove("/GetBikeInfo");
		mACache.remove("/GetSportList");
		mACache.remove("/getuseractivitylist");
		mACache.remove("/getuserintegral");
		mACache.remove("/getnoticelist");

		deleteSportListCache();
		deleteNoticeCache();

	}

	/** 清除签到信息的缓存 **/
	public static void cleanSignDateCache() {

		mACache.remove("/GetSportList");

		mACache.remove("/getuseractivitylist");
		mACache.remove("/getnoticelist");
		mACache.remove("/getuserintegral");
		mACache.remove("/getcheckInlist");

	}

	/** 清除点赞 **/
	public static void cleanDZ() {

		mACache.remove("/GetRankGCWList");

	}

	/** 清除电话簿 **/
	public static void cleanPhoneBook() {

		mACache.remove("PhoneBook");

	}

}
