/*
 * Static helpers that read and write a shared-preferences file named by DEF_PREF_NAME, committing
 * each single write at once, plus read-only getters over the app's default preferences file. These
 * are two separate stores: values saved by the set methods are not seen by the getConfig methods,
 * and clearAll empties only the named file. The numeric getConfig readers go through
 * getConfigString and parse its text.
 */
package com.fenmenia.download.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class PrefUtil {
	public static final String DEF_PREF_NAME = "Default";

	public static void clearAll(Context context)
	{
		Editor ed = getPref(context, DEF_PREF_NAME).edit();
		ed.clear();
		ed.commit();
	}

	public static SharedPreferences getPref(Context context, String name)
	{
		// MODE_MULTI_PROCESS asks the platform to check the file for changes made by other
		// processes on each lookup.
		return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Only stages the value on the caller's editor, so several values can be batched; nothing is
	 * saved until the caller commits or applies it.
	 */
	public static void setStrValue(Editor ed, String key, String value)
	{
		ed.putString(key, value);
	}

	public static void setStrValue(Context context, String key, String value)
	{
		Editor editor = getPref(context, DEF_PREF_NAME).edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value can be read back as soon as this returns.
		editor.commit();
	}
	
	public static void setIntValue(Context context, String key, int value)
	{
		Editor editor = getPref(context, DEF_PREF_NAME).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void setLongValue(Context context, String key, long value)
	{
		Editor editor = getPref(context, DEF_PREF_NAME).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void setFloatValue(Context context, String key, float value)
	{
		Editor editor = getPref(context, DEF_PREF_NAME).edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public static void setBoolValue(Context context, String key, boolean value)
	{
		Editor editor = getPref(context, DEF_PREF_NAME).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static String getStrValue(Context context, String key,
			String defaultValue)
	{
		// Returns defaultValue when the key is absent; a key stored with another type makes
		// getString throw ClassCastException.
		return getPref(context, DEF_PREF_NAME).getString(key, defaultValue);
	}
	
	public static int getIntValue(Context context, String key, int defaultValue)
	{
		return getPref(context, DEF_PREF_NAME).getInt(key, defaultValue);
	}

	public static long getLongValue(Context context, String key, long defaultValue)
	{
		return getPref(context, DEF_PREF_NAME).getLong(key, defaultValue);
	}

	public static float getFloatValue(Context context, String key, float defaultValue)
	{
		return getPref(context, DEF_PREF_NAME).getFloat(key, defaultValue);
	}

	public static boolean getBoolValue(Context context, String key,
			boolean defaultValue)
	{
		return getPref(context, DEF_PREF_NAME).getBoolean(key, defaultValue);
	}

	public static void removeValue(Context context, String key)
	{
		Editor editor = getPref(context, DEF_PREF_NAME).edit();
		editor.remove(key);
		editor.commit();
	}

	public static String getConfigString(Context context, String key,
			String defaultValue)
	{
		// Reads the default preferences file rather than DEF_PREF_NAME.
		SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(context);
		return prefs.getString(key, defaultValue);
	}
	
	public static float getConfigFloat(Context context, String key, float defaultValue) {
		// The default is turned into text so a single string read covers both cases: 1.5f becomes
		// "1.5" and parses back to 1.5, while a stored non-number throws NumberFormatException.
		return Float.parseFloat(getConfigString(context, key, "" + defaultValue));
	}
	
	public static int getConfigInt(Context context, String key, int defaultValue) {
		// Expects the stored value to be an integer in text form: "30" gives 30, but "30.5" or ""
		// throws NumberFormatException.
		return Integer.parseInt(getConfigString(context, key, "" + defaultValue));
	}

	public static long getConfigLong(Context context, String key, long defaultValue) {
		return Long.parseLong(getConfigString(context, key, "" + defaultValue));
	}

	public static boolean getConfigBool(Context context, String key, boolean defaultValue)
	{
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean(key, defaultValue);
	}

}
