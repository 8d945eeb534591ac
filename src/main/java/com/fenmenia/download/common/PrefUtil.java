/*
 * Thin static wrappers over Android SharedPreferences that use two stores. The typed get, set,
 * remove and clear methods use the "Default" file, opened with MODE_MULTI_PROCESS, while the
 * getConfig methods read the app's default preferences. Each setter opens an editor, writes one
 * key and commits it before returning, so a run of setters commits each key separately. The
 * getters return the caller's default when the key is absent.
 */
package com.fenmenia.download.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class PrefUtil {

	public final static String DEF_PREF_NAME = "Default";


	/**
	 * Clears only the "Default" file; values in the default preferences read by the getConfig
	 * methods stay.
	 */
	public static void clearAll(Context aContext) {
		SharedPreferences pref = getPref(aContext, PrefUtil.DEF_PREF_NAME);
		Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}


	/**
	 * Opens the named file in multi-process mode, so a later call can pick up changes written by
	 * another process.
	 */
	public static SharedPreferences getPref(Context aContext, String aName) {
		return aContext.getSharedPreferences(aName, Context.MODE_MULTI_PROCESS);
	}


	/**
	 * Only puts the value into the given editor; the caller must commit or apply it, which lets
	 * several keys go out in one write.
	 */
	public static void setStrValue(Editor editor, String aKeyStr, String aValue) {
		editor.putString(aKeyStr, aValue);
	}

	public static void setStrValue(Context aContext, String aKeyStr, String aValue) {
		SharedPreferences pref = getPref(aContext, DEF_PREF_NAME);
		Editor editor = pref.edit();
		editor.putString(aKeyStr, aValue);
		editor.commit();
	}


	public static void setIntValue(Context aContext, String aKeyStr, int aValue) {
		SharedPreferences pref = getPref(aContext, DEF_PREF_NAME);
		Editor editor = pref.edit();
		editor.putInt(aKeyStr, aValue);
		editor.commit();
	}


	public static void setLongValue(Context aContext, String aKeyStr, long aValue) {
		SharedPreferences pref = getPref(aContext, DEF_PREF_NAME);
		Editor editor = pref.edit();
		editor.putLong(aKeyStr, aValue);
		editor.commit();
	}


	public static void setFloatValue(Context aContext, String aKeyStr, float aValue) {
		SharedPreferences pref = getPref(aContext, DEF_PREF_NAME);
		Editor editor = pref.edit();
		editor.putFloat(aKeyStr, aValue);
		editor.commit();
	}


	public static void setBoolValue(Context aContext, String aKeyStr, boolean aValue) {
		SharedPreferences pref = getPref(aContext, DEF_PREF_NAME);
		Editor editor = pref.edit();
		editor.putBoolean(aKeyStr, aValue);
		editor.commit();
	}


	/**
	 * Reading a key stored under another type throws ClassCastException, as every typed
	 * SharedPreferences getter does.
	 */
	public static String getStrValue(Context aContext, String aKeyStr, String aDefault) {
		SharedPreferences pref = getPref(aContext, DEF_PREF_NAME);
		return pref.getString(aKeyStr, aDefault);
	}


	public static int getIntValue(Context aContext, String aKeyStr, int aDefault) {
		SharedPreferences pref = getPref(aContext, DEF_PREF_NAME);
		return pref.getInt(aKeyStr, aDefault);
	}


	public static long getLongValue(Context aContext, String aKeyStr, long aDefault) {
		SharedPreferences pref = getPref(aContext, DEF_PREF_NAME);
		return pref.getLong(aKeyStr, aDefault);
	}


	public static float getFloatValue(Context aContext, String aKeyStr, float aDefault) {
		SharedPreferences pref = getPref(aContext, DEF_PREF_NAME);
		return pref.getFloat(aKeyStr, aDefault);
	}


	public static boolean getBoolValue(Context aContext, String aKeyStr, boolean aDefault) {
		SharedPreferences pref = getPref(aContext, DEF_PREF_NAME);
		return pref.getBoolean(aKeyStr, aDefault);
	}


	public static void removeValue(Context aContext, String aKeyStr) {
		SharedPreferences pref = getPref(aContext, DEF_PREF_NAME);
		Editor editor = pref.edit();
		editor.remove(aKeyStr);
		editor.commit();
	}


	/**
	 * Reads the app-wide default preferences, a different file from "Default", so no setter in
	 * this class changes what the getConfig methods see.
	 */
	public static String getConfigString(Context aContext, String aKeyStr,
			String aDefault) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(aContext);

		return pref.getString(aKeyStr, aDefault);
	}


	/**
	 * Numbers here are stored as text and parsed: a stored "2.5" gives 2.5f, and a missing key
	 * turns the default into text and back, e.g. 1.5f becomes "1.5" then 1.5f; text that is not a
	 * number throws NumberFormatException.
	 */
	public static float getConfigFloat(Context aContext, String aKeyStr, float aDefault) {
		String val = getConfigString(aContext, aKeyStr, "" + aDefault);
		return Float.parseFloat(val);
	}


	/**
	 * Uses the same text route as getConfigFloat: "12" gives 12, while "12.0" throws
	 * NumberFormatException.
	 */
	public static int getConfigInt(Context aContext, String aKeyStr, int aDefault) {
		String val = getConfigString(aContext, aKeyStr, "" + aDefault);
		return Integer.parseInt(val);
	}


	public static long getConfigLong(Context aContext, String aKeyStr, long aDefault) {
		String val = getConfigString(aContext, aKeyStr, "" + aDefault);
		return Long.parseLong(val);
	}


	/**
	 * Unlike the numeric readers, this expects a stored boolean, not text.
	 */
	public static boolean getConfigBool(Context aContext, String aKeyStr,
			boolean aDefault) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(aContext);

		return pref.getBoolean(aKeyStr, aDefault);
	}


}
