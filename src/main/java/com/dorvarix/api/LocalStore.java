/*
 * Keeps a generated session id and its start timestamp in a private SharedPreferences file,
 * reading through one instance and writing through a single editor created in the constructor;
 * each setter commits synchronously.
 */
package com.dorvarix.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorvarix.util.DeviceGroupProvider;

@SuppressLint("CommitPrefEdits")
public final class LocalStore
{

	private SharedPreferences s;
	private SharedPreferences.Editor e;

	public LocalStore(final Context c)
	{
		s = c.getSharedPreferences("S4M_User_Preferences", Context.MODE_PRIVATE);
		this.e = s.edit();
	}

	/* ------------ Getters and setters ----------- */
	public final String getSessionId()
	{
		return s.getString("session_id", null);
	}

	public final long getSessionTimeStamp()
	{
		// Returns -1 until a timestamp has been stored.
		return s.getLong("session_time_stamp", -1);
	}

	public final void setSessionTimeStamp(final long sessionStartTime)
	{
		if (e != null)
		{
			e.putLong("session_time_stamp", sessionStartTime);
			e.commit();
		}
	}

	public final void storeSessionId()
	{
		// A null id leaves any previously stored id unchanged.
		String sessionId = DeviceGroupProvider.generateSessionId();
		if (sessionId != null && e != null)
		{
			e.putString("session_id", sessionId);
			e.commit();
		}
	}

}
