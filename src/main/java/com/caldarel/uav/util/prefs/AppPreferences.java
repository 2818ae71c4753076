/*
 * Process-wide wrapper over the private SharedPreferences file "app_info", with static get and put
 * helpers for int, String and boolean. Each helper fetches the single instance from the given
 * context. The first context passed opens the file, and later contexts are not used for it. Puts
 * write through commit, so the caller waits for the disk write.
 */
package com.caldarel.uav.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
	private SharedPreferences preferences;
	private static AppPreferences instance;

	private AppPreferences(Context context) {
		// MODE_PRIVATE limits the file to this app's user id.
		preferences = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
	}

	/**
	 * The first caller's context fixes the instance for the rest of the process.
	 */
	public static AppPreferences getInstance(Context context){
		if(instance == null){
			instance = new AppPreferences(context);
		}
		return instance;
	}

	/**
	 * Returns defValue when the key is absent; a value stored under another type throws
	 * ClassCastException.
	 */
	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public static int getInt(Context context, String key, int defValue) {
		return getInstance(context).getInt(key, defValue);
	}

	/**
	 * Written at once; returns whether the write reached storage.
	 */
	public static boolean putInt(Context context, String key, int value) {
		return getInstance(context).preferences.edit().putInt(key, value).commit();
	}

	/**
	 * Same lookup rules as getInt: absent key gives defValue, a non-String value under the key
	 * throws ClassCastException.
	 */
	public static String getString(Context context, String key, String defValue) {
		return getInstance(context).preferences.getString(key, defValue);
	}

	/**
	 * Written at once; returns whether the write reached storage.
	 */
	public static boolean putString(Context context, String key, String value) {
		return getInstance(context).preferences.edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getInstance(context).preferences.getBoolean(key, defValue);
	}

	/**
	 * Written at once; returns whether the write reached storage.
	 */
	public static boolean putBoolean(Context context, String key, boolean value) {
		return getInstance(context).preferences.edit().putBoolean(key, value).commit();
	}
}
