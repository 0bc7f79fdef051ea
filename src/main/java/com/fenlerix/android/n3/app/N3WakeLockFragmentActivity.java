/*
 * FragmentActivity counterpart of N3WakeLockActivity: ensures the French locale on create and
 * keeps a dim wake lock between onResume and onPause, so it is released whenever the activity
 * leaves the foreground.
 */
package com.fenlerix.android.n3.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lordevia.service.android.DimWakeLock;

public class N3WakeLockFragmentActivity extends FragmentActivity
{
	private DimWakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        N3Application.getInstance2().ensureLocale(getResources());
        
        wakeLock = new DimWakeLock(this);
    }

	@Override
	protected void onResume()
	{
		super.onResume();

		wakeLock.acquire();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		wakeLock.release();
	}
}
