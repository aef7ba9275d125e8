/*
 * Stores and reads single string, boolean, long and int values in one fixed, private
 * SharedPreferences file, which every method reopens by name so callers need only a Context. Each
 * writer commits synchronously and logs whether the commit succeeded, readers return fixed
 * defaults for absent keys, and two whole-file helpers count or clear all entries.
 */
package com.elvalio.kit.profile;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvalio.kit.development.DebugLog;

public class PrefUtil {
	private static final String TAG = "PrefUtil";

	//////// PREFERENCE OPERATORS
	public static void putString(Context context, String key, String value) {
		// Mode 0 is Context.MODE_PRIVATE; every method names the same file, so values written here
		// are the ones the getters read.
		SharedPreferences pref = context.getSharedPreferences("com.digifit.app", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit() writes on the calling thread and reports success, but the result is only
		// logged, never returned to the caller.
		if (editor.commit()){
			DebugLog.i(TAG, "putString: key = " + key + ": value = " + value + " was successful");
        } else {
        	DebugLog.i(TAG, "putString: key = " + key + ": value = " + value + " was unsuccessful");
        }
	}

	public static String getString(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences("com.digifit.app", 0);
		// An absent key yields null, so callers must null-check the result.
		String string = pref.getString(key, null);
		DebugLog.i(TAG, "getString: key = " + key + ": is returning: " + string);
		return string;
	}
	
	
	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences pref = context.getSharedPreferences("com.digifit.app", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		if (editor.commit()){
			DebugLog.i(TAG, "putBoolean: key = " + key + ": value = " + value + " was successful");
        } else {
        	DebugLog.i(TAG, "putBoolean: key = " + key + ": value = " + value + " was unsuccessful");
        }
	}
	//default to false
	public static boolean getBoolean(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences("com.digifit.app", 0);		
		// A key stored under a different type makes SharedPreferences throw ClassCastException
		// rather than return the default.
		return pref.getBoolean(key, false);
	}
	
	public static void putLong(Context context, String key, long value) {
		SharedPreferences pref = context.getSharedPreferences("com.digifit.app", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		if (editor.commit()){
			DebugLog.i(TAG, "putLong: key = " + key + ": value = " + value + " was successful");
        } else {
        	DebugLog.i(TAG, "putLong: key = " + key + ": value = " + value + " was unsuccessful");
        }
	}
	
	public static long getLong(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences("com.digifit.app", 0);
		// -1 is returned for a missing key, so a stored -1 cannot be told apart from no value.
		return pref.getLong(key, -1);
	}
	
	public static void putInt(Context context, String key, int value) {
		SharedPreferences pref = context.getSharedPreferences("com.digifit.app", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		if (editor.commit()){
			DebugLog.i(TAG, "putInt: key = " + key + ": value = " + value + " was successful");
        } else {
        	DebugLog.i(TAG, "putInt: key = " + key + ": value = " + value + " was unsuccessful");
        }
	}
	
	public static int getInt(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences("com.digifit.app", 0);
		// Uses the same -1 default as getLong, with the same ambiguity for a stored -1.
		return pref.getInt(key, -1);
	}

	/**
	 * Check to see that the number of entries is greater than 3.
	 */
	public static boolean hasData(Context context) {
		SharedPreferences pref = context.getSharedPreferences("com.digifit.app", 0);
		// Counts entries of every type, so with 3 keys stored this returns false and with 4 it
		// returns true.
		return (pref.getAll().size() > 3);
	}

	/**
	 * Clear data.
	 */
	public static void clearData(Context context) {
		SharedPreferences pref = context.getSharedPreferences("com.digifit.app", 0);
		SharedPreferences.Editor editor = pref.edit();
		// Removes every key in the file whatever its type, after which hasData returns false.
		editor.clear();
		if (editor.commit()){
			DebugLog.i(TAG, "clearData was successful");
        } else {
        	DebugLog.i(TAG, "clearData was unsuccessful");
        }	
	}
}
