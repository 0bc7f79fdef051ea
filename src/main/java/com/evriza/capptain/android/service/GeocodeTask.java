/*
 * Reverse-geocodes a location off the main thread and passes the resulting place to the service
 * and its sessions. CapptainService.handleLocationChange starts it with one Location, cancelling
 * any earlier task. doInBackground asks the platform Geocoder for a single English address, and
 * onPostExecute, on the main thread, hashes the place key and updates lastPlace, lastCountryCode
 * and each client only when that hash differs from the stored one.
 */
package com.evriza.capptain.android.service;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.evriza.capptain.Place;
import com.evriza.capptain.SessionBinder;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

final class GeocodeTask extends AsyncTask {

	final CapptainService service;

	GeocodeTask(CapptainService service) {
		this.service = service;
	}

	@Override
	protected final Object doInBackground(Object[] locations) {
		return reverseGeocode((Location[]) locations);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Place latest = (Place) result;

		if (latest != null) {
			new StringBuilder("Reverse geocoding result: countryCode=").append(latest.getCountryCode())
					.append(" region=").append(latest.getRegion()).append(" locality=").append(latest.getLocality());

			// Find out if current place has changed
			String countryCode = Md5Hasher.md5Hex(latest.getKey());
			// Because the hash is compared, a new fix inside the same place sends nothing; the
			// first result always passes, as lastCountryCode starts null.
			if (!countryCode.equals(service.lastCountryCode)) {
				service.lastPlace = latest;
				service.lastCountryCode = countryCode;

				for (Iterator i = service.clients.values().iterator(); i.hasNext();) {
					((SessionBinder) i.next()).setLocation(latest, countryCode);
				}
			}
		}
	}

	/**
	 * Returns null for empty input, a null location, no match, an address without country code or
	 * any geocoder exception, and onPostExecute ignores every null result.
	 */
	private static Place reverseGeocode(Location... locations) {
		if (locations.length == 0) return null;

		Location location = locations[0];
		if (location == null) return null;

		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		Geocoder geocoder = new Geocoder(AppContext.getContext(), Locale.ENGLISH);
		try {
			List matches = geocoder.getFromLocation(latitude, longitude, 1);

			if (matches.size() > 0) {
				Address nearestAddr = (Address) matches.iterator().next();
				Place currentPlace = new Place();

				String code = nearestAddr.getCountryCode();
				// Region and locality may stay null, but a place is only built with a country
				// code.
				if (code == null) {
					// No country in the address
					return null;
				}
				currentPlace.setCountryCode(code);
				currentPlace.setRegion(nearestAddr.getAdminArea());
				currentPlace.setLocality(nearestAddr.getLocality());
				return currentPlace;
			}
		} catch (Exception e) {
			// Geocoding failed
		}

		// No address found at coordinate
		return null;
	}
}
