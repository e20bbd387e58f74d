/*
 * Static read and write helpers over one private SharedPreferences file named "first_open", which
 * every method opens fresh through getSharedPreferences. Getters return fixed defaults (0, false,
 * null) unless an overload takes one. Each writer ends with commit(), so the change is written
 * before the call returns.
 */
package com.zenbenex.squaredance.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Set;

public class SPUtil {

	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences("first_open",
				Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key) {
		return getSharedPreferences(context).getInt(key, 0);
	}

	public static int getInt(Context context, String key, int Default) {
		return getSharedPreferences(context).getInt(key, Default);
	}

	public static long getLong(Context context, String key) {
		return getSharedPreferences(context).getLong(key, 0);
	}

	public static long getLong(Context context, String key, long defaultValue) {
		return getSharedPreferences(context).getLong(key, defaultValue);
	}

	public static String getString(Context context, String key) {
		return getSharedPreferences(context).getString(key, null);

	}

	public static boolean getBoolean(Context context, String key) {
		return getSharedPreferences(context).getBoolean(key, false);
	}

	public static boolean getBoolean(Context context, String key,
									 boolean Default) {
		return getSharedPreferences(context).getBoolean(key, Default);
	}

	/**
	 * Only String, Integer, Boolean and Long values are stored. Any other type, and null, falls
	 * through every branch, so commit() then runs with no change.
	 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor sharedPreferences = getSharedPreferences(context)
				.edit();
		if (object instanceof String) {
			sharedPreferences.putString(key, ((String) object));
		} else if (object instanceof Integer) {
			sharedPreferences.putInt(key, ((Integer) object));
		} else if (object instanceof Boolean) {
			sharedPreferences.putBoolean(key, ((Boolean) object));
		} else if (object instanceof Long) {
			sharedPreferences.putLong(key, ((Long) object));
		}
		sharedPreferences.commit();
	}

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public static void putSet(Context context, String key, Set<String> value) {
	SharedPreferences.Editor sharedPreferences = getSharedPreferences(context).edit();
	// An empty set is not written, so a set already stored under this key stays as it was.
	if (value.size() > 0) {
		sharedPreferences.putStringSet(key, value);
	}
	sharedPreferences.commit();
}

	/**
	 * Returns Default itself when the key is absent, so a caller passing null must handle a null
	 * result.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static Set<String> getSet(Context context, String key,
									 Set<String> Default) {
		return getSharedPreferences(context).getStringSet(key, Default);
	}
	/**
	 * Removes every key in the file at once, so later getters return their defaults.
	 */
	public static void cleanSP(Context context) {
		SharedPreferences.Editor sharedPreferences = getSharedPreferences(context).edit();
		sharedPreferences.clear();
		sharedPreferences.commit();
	}
}
