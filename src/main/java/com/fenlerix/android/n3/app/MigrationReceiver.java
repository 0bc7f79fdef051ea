/*
 * On each broadcast it may launch a migration screen, then makes the activity's window touchable
 * again. The premium screen is chosen only when the stored userPremium preference is the string
 * "true"; a missing value or anything else selects the freemium screen. Nothing is launched when
 * shouldDisplayMigrationMessage is false, and it counts as true when unset.
 */
package com.fenlerix.android.n3.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.fenlerix.android.jump.activity.migration.FreemiumMigrationActivity;
import com.fenlerix.android.jump.activity.migration.PremiumMigrationActivity;

final class MigrationReceiver extends BroadcastReceiver
{
	final N3Activity activity;
	
	MigrationReceiver(N3Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        /* Whether we want to migrate user */
		boolean shouldDisplayMigrationMessage = prefs.getBoolean("shouldDisplayMigrationMessage", true);
        if (shouldDisplayMigrationMessage)
        {
        	String userPremiumString = prefs.getString("userPremium", "valueUnset");
        	Class<?> cls = userPremiumString.equals("true") ? PremiumMigrationActivity.class : FreemiumMigrationActivity.class;
        	if (!cls.equals(null))
        	{
        		Intent activityIntent = new Intent(activity.getApplicationContext(), cls);
        		activity.startActivity(activityIntent);
        	}
        }
        // Runs whether or not a screen was launched, so the touch block is lifted in both cases.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}
}
