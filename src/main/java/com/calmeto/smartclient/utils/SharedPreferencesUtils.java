/*
 * Wraps one private SharedPreferences file with string and int setters and getters. Each write
 * uses commit, which writes synchronously before it returns.
 */
package com.calmeto.smartclient.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings, all in one preferences file. get and getData both read what setData
 * wrote, and a key never written reads as ""; setsum/getsum keep ints, 0 when never written.
 */
public class SharedPreferencesUtils {

	private static final String FILE = "smartclient";

	/**
	 * Fetched afresh on every call. MODE_PRIVATE keeps the file to this app.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static void setData(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getData(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static String get(Context context, String key) {
		return getData(context, key);
	}

	/**
	 * A key written as an int must be read with getsum; getString on it throws ClassCastException.
	 */
	public static void setsum(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static int getsum(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}
}
