/*
 * Base activity that holds a dim wake lock only while in the foreground, acquiring it in onResume
 * and releasing it in onPause; onCreate first forces the French locale through the application.
 */
package com.fenlerix.android.n3.app;

import android.app.Activity;
import android.os.Bundle;

import com.lordevia.service.android.DimWakeLock;

public class N3WakeLockActivity extends Activity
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
