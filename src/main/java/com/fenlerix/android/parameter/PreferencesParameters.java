/*
 * Stores parameter values in the "CoyotePrefs" SharedPreferences opened in multi-process mode,
 * supplying the get, set and bulk-save operations of the base Parameters class. Every write uses
 * its own editor and a synchronous commit.
 */
package com.fenlerix.android.parameter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenlerix.app.ParameterValue;
import com.fenlerix.app.Parameters;

import java.util.List;
import java.util.Map;

public class PreferencesParameters extends Parameters {
	private SharedPreferences preferences;

	@SuppressLint("InlinedApi")
	public PreferencesParameters(Context context) {
		preferences = context.getSharedPreferences("CoyotePrefs",
                Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Fetches the preferences object again so values from a preferences file replaced on disk are
	 * read.
	 */
	@SuppressLint("InlinedApi")
	public final void reloadPreferences(Context c) {
		preferences = null;
		preferences = c.getSharedPreferences("CoyotePrefs",
                Context.MODE_MULTI_PROCESS);
	}

	public final Map<String, ?> getAllValues() {
		return preferences.getAll();
	}

	/**
	 * Returns false as soon as any key in settings has no stored int (getInt yields the -11
	 * default), so it is true only when every key holds a value other than -11; an empty settings
	 * map gives true.
	 */
	final boolean areAllUnset() {
		for (Map.Entry<Integer, ParameterValue> entry : settings.entrySet()) {
			// Check
			int value = getInt(entry.getValue().getText(), -11);
			if (value == -11) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Overwrites every key in settings with its default count in a single commit.
	 */
	protected void saveDefaults() {
		// Fill in parameters from default values
		SharedPreferences.Editor editor = preferences.edit();
		for (Map.Entry<Integer, ParameterValue> entry : settings.entrySet()) {
			// Save
			final ParameterValue paramvalue = entry.getValue();
			editor.putInt(paramvalue.getText(), paramvalue.getCount());
		}
		editor.commit();
	}

	/**
	 * Ids with no key name are skipped; returns the commit result, true when the write succeeded.
	 */
	final boolean saveParameters(List<ParameterModel> parameterList) {
		SharedPreferences.Editor editor = preferences.edit();
		for (ParameterModel parameter: parameterList) {
			final String keyName = getKeyName(parameter.getId());
			if (keyName != null) {
				editor.putInt(keyName, parameter.getValue());
			}
		}
		return editor.commit();
	}

	@Override
	public final void setInt(String key, int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	@Override
	public final int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	/**
	 * Writes 0 instead of deleting, so getInt afterwards returns 0 rather than the caller's
	 * default.
	 */
	@Override
    public final void remove(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, 0);
        editor.commit();
    }

	/**
	 * Reads only: returns whether the stored int equals 1, using 1 or 0 from defValue when the key
	 * is missing; nothing is written.
	 */
	@Override
	public final boolean setBoolean(String key, boolean defValue) {
        return (preferences.getInt(key, defValue ? 1 : 0) == 1);
	}

	@Override
	public final void setString(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	@Override
	public final String getString(String key) {
		return preferences.getString(key, null);
	}
}
