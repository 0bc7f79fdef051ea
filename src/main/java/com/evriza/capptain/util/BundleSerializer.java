package com.evriza.capptain.util;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Bundle as a JSON object text (nested bundles as nested objects, other values as JSON values or
 * their string form), sorted keys.
 */
public final class BundleSerializer {
	private BundleSerializer() {
	}

	public static String serialize(Bundle bundle) {
		return toJson(bundle).toString();
	}

	private static JSONObject toJson(Bundle bundle) {
		JSONObject json = new JSONObject();
		try {
			// A sorted copy of the keys gives the same text for equal bundles.
			for (String key : new java.util.TreeSet<String>(bundle.keySet())) {
				Object value = bundle.get(key);
				if (value instanceof Bundle) {
					json.put(key, toJson((Bundle) value));
				} else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
					// A NaN or infinite Double makes put throw, surfacing as
					// IllegalArgumentException.
					json.put(key, value);
				} else {
					// Null becomes the string "null"; arrays and other objects their toString.
					json.put(key, String.valueOf(value));
				}
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json;
	}
}
