package com.evriza.capptain;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last id stored under each key, kept in preferences so that the same info or location is
 * reported once only.
 */
public final class IdStore {
	private final SharedPreferences prefs;

	public IdStore(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Stores id under key; true when it differs from the one stored before. */
	public boolean putIfNew(String key, String id) {
		String old = prefs.getString(key, null);
		// Null matches a missing key, so a first null id is not new and nothing is written.
		if (id == null ? old == null : id.equals(old)) {
			return false;
		}
		// commit writes before returning true, on the calling thread.
		prefs.edit().putString(key, id).commit();
		return true;
	}
}
