/*
 * Converts the library location type into Android Location values for listeners and into
 * LocationModel values.
 */
package eu.rennorex.android.location;

import android.location.Location;
import android.os.Bundle;

import com.fenlerix.library.common.model.location.LocationModel;

public final class LocationConverter
{
	public static Location toAndroidLocation(com.rennorex.location.Location value, String sourceName)
	{
		// The provider name of the result is the caller's sourceName, such as TRACK or TRAJBIN.
		Location mapped = new Location(sourceName);

		mapped.setLatitude(value.getLatitude());
		mapped.setLongitude(value.getLongitude());
        mapped.setTime(value.getTime());
		mapped.setAltitude(value.getAltitude());
		
		// Speed, accuracy and bearing are set only when present, so the result's has-flags match
		// the source.
		if(value.hasSpeed())
		    mapped.setSpeed(value.getSpeed());

		if(value.hasAccuracy())
		    mapped.setAccuracy(value.getAccuracy());

		if(value.hasCourse())
		    mapped.setBearing(value.getCourse());
		
		if(value.hasFix()) {
			// the fix type is reported as a satellite count in the extras
			int usedSatellites = 0;
			// Fix 2 maps to 3 satellites, fix 3 maps to 4, and any other fix maps to 0. The extras
			// are set only when the source has a fix.
			switch(value.getFix()) {
			case 2:
				usedSatellites = 3;
				break;
			case 3:
				usedSatellites = 4;
				break;
			default:
				break;
			}
			Bundle extras = new Bundle();
			extras.putInt("satellites", usedSatellites);
			mapped.setExtras(extras);
		}
		return mapped;
	}

    public static LocationModel toLocationModel(com.rennorex.location.Location value) {
        // Copies every field without checking the has-flags, so absent values pass through as
        // whatever the getters return.
        return new LocationModel(
            value.getLatitude(),
            value.getLongitude(),
            value.getAltitude(),
            value.getCourse(),
            value.getSpeed(),
            value.getTime(),
            value.getFix(),
            value.getAccuracy(),
            value.getGeneratedTime(),
            value.getSatUsed()
        );
    }
}
