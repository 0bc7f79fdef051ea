/*
 * Reads one string from the app's default shared preferences, returning "" when the key is absent.
 */
package com.fenlerix.android.jump.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceHelper {

	public static String getPreference(Context context, String id) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(id, "");
	}
	
	
}
