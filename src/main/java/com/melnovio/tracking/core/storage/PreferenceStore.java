/*
 * Wraps the app's private "global" preferences file. Strings are committed synchronously, string
 * lists are stored as one space-joined string, and a marker key records whether the SDK was marked
 * active.
 */
package com.melnovio.tracking.core.storage;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.melnovio.tracking.core.TrackingConfig;

import java.util.Vector;

public final class PreferenceStore {

	private final Context appContext;	
	/**
	 * False once the marker key exists, whether it was found at construction or written by
	 * markSdkActive.
	 */
	private boolean active = true;
	private final SharedPreferences prefs;

	
	public PreferenceStore(Context wrapper) {
		
		//Save the application context
		this.appContext = wrapper.getApplicationContext();
		
		// Every method here shares this one preferences instance.
		prefs = appContext.getSharedPreferences("global", Context.MODE_PRIVATE);
		
		
		//Active unless the SDK marker is already stored
		if (prefs.contains("TMSDKActive") )
			active = false;
		else
			active = true;
		
	}
	
	public final void putString2(String key, String value)
	{
		// commit writes to disk before returning, so the value is stored when the call ends.
		prefs.edit().putString(key, value).commit();
	}
	
	
	// Clears every value of the "global" file, the SDK marker included
	public final void reset()
	{
		prefs.edit().clear().commit();
	}
	
	public final String getString(String key)
	{
		return prefs.getString(key, null);
	}
	
	// Stores the list as a single space-separated string
	public final void putStringList(String key, Vector<String> items)
	{
		// Items must not contain spaces; an item that does comes back from getStringList as
		// several items.
		if (items.size() > 0) {

			StringBuilder sb = new StringBuilder();
			
			// Appends all but the last item with a trailing space and then the last one, so
			// ["a","b","c"] becomes "a b c".
			for (int i = 0; i < items.size() -1; i ++)
				sb.append(items.elementAt(i)).append(" ");
			sb.append(items.lastElement());
			
			//Then put the string
			putString2(key, sb.toString());
		}
		else
		{
			//Put empty
			putString2(key, ""); 
		}
	}
	
	public final Vector<String> getStringList(String key)
	{
		String def = getString(key);
		// A missing key and a stored empty list both give an empty vector.
		if ((def == null) || def.isEmpty())
			return new Vector<String>();
		else
		{
			String[] items = def.split(" ");
			Vector<String> list = new Vector<String>();
			for (String item : items)
				list.add(item);
			return list;
		}	
	}
	
	
	public final void checkInternetPermission()
	{
		boolean perm = appContext.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
		if (!perm)
		{
			if (TrackingConfig.debugMode)
			{
				
			}
		}
	}

    //check useful markers in the log....
	public final static void logEventMarker(String params)
	{
		if (params.contains("TMEvent=14"))
		{
			if (TrackingConfig.debugMode)
			{
			}
			
		}
		
		if (params.contains("TMEvent=15"))
		{
			if (TrackingConfig.debugMode)
			{
			}
			
		}
	}
	
	public final void markSdkActive() {

		active = false;
		// The stored marker makes later instances start with active false too, until reset clears
		// it.
		putString2("TMSDKActive", "1");
	}
}
