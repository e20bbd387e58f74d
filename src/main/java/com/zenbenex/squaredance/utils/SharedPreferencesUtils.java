package com.zenbenex.squaredance.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import org.xutils.x;

/**
 * Instance wrapper over one named preference file, "share_date" unless another name is given.
 */
public class SharedPreferencesUtils {
	private String FILE_NAME = "share_date";
	private Context context;

	public SharedPreferencesUtils(Context context) {
		this.context = context;
	}

	public SharedPreferencesUtils(String file_name) {
		this.context = x.app();
		this.FILE_NAME = file_name;
	}

	/**
	 * put Shared preference
	 * 
	 * @param key
	 *            The name of the preference to modify.
	 * @param object
	 *            The new value for the preference.
	 */
	@SuppressLint("NewApi")
	public void setParam(String key, Object object) {

		// The simple class name picks the setter, so object must be non-null and only the five
		// boxed types are stored; other types still commit without writing the key.
		String type = object.getClass().getSimpleName();
		// Writes open the file with MODE_MULTI_PROCESS, while reads and removals here use
		// MODE_PRIVATE.
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit();

		if ("String".equals(type)) {
			editor.putString(key, object.toString());
		}

		else if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) object);
		}

		else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) object);
		}

		else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) object);
		}

		else if ("Long".equals(type)) {
			editor.putLong(key, (Long) object);
		}

		editor.commit();
	}

	/**
	 * get Shared preference
	 * 
	 * @param key
	 *            The name of the preference to retrieve
	 * @param defaultObject
	 *            Value to return if this preference does not exist
	 * @return return a value in the preferences.
	 */
	public Object getParam(String key, Object defaultObject) {
		// The default's runtime type picks the getter, so it must be non-null and one of the five
		// boxed types; any other type returns null. If the stored value has a different type,
		// SharedPreferences throws ClassCastException.
		String type = defaultObject.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		if ("String".equals(type)) {
			return sp.getString(key, (String) defaultObject);
		}

		else if ("Integer".equals(type)) {
			return sp.getInt(key, (Integer) defaultObject);
		}

		else if ("Boolean".equals(type)) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		}

		else if ("Float".equals(type)) {
			return sp.getFloat(key, (Float) defaultObject);
		}

		else if ("Long".equals(type)) {
			return sp.getLong(key, (Long) defaultObject);
		}

		return null;
	}

	/**
	 * remove form key
	 * 
	 * @param key
	 */
	public void remove(String key) {

		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Removing a key that is not present leaves the file unchanged.
		editor.remove(key);
		editor.commit();
	}

	/**
	 * clear datas in file
	 */
	@SuppressLint("NewApi")
	public void clear() {

		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}

}
