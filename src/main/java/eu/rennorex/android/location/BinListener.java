/*
 * Relays each fix from the trajectory file reader to the owner's listeners as an Android Location
 * with provider name TRAJBIN, keeping the time of the source fix.
 */
package eu.rennorex.android.location;

import android.location.Location;
import android.location.LocationListener;

import com.fenlerix.location.LocationListener2;
import com.rennorex.location.BasicLocation;

final class BinListener implements LocationListener2
{
	final TrajBinLocationProvider owner;
	BinListener(TrajBinLocationProvider owner) {
		this.owner = owner;
	}
		
	@Override
	public final void onLocation(BasicLocation pos)
	{			
		Location detected = LocationConverter.toAndroidLocation(pos, "TRAJBIN");
		detected.setTime(pos.getTime());
		for(LocationListener listener : owner.listeners)
		{
			listener.onLocationChanged(detected);
		}
	}
}
