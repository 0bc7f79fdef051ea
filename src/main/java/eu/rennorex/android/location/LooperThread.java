/*
 * Hosts RealLocationProvider's updates. Once its looper is ready, it calls startUpdates with that
 * looper. Quitting stops the updates before the looper ends.
 */
package eu.rennorex.android.location;

import android.os.HandlerThread;

final class LooperThread extends HandlerThread
{
	final RealLocationProvider owner;
	LooperThread(RealLocationProvider owner, String name)
	{
		super(name);
		this.owner = owner;
	}
	
	@Override
	protected final void onLooperPrepared()
	{
		owner.startUpdates(this.getLooper());
	}
	
	@Override
	public final boolean quit()
	{
		owner.stopUpdates();
		return super.quit();
	}
}
