/*
 * Answers Geocoder lookups from one static list of places, shared by every Geocoder, that addPlace
 * fills and reset empties.
 */
package com.evriza.capptain;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the platform's geocoding provider behind android.location.Geocoder: the known
 * places are those added here. A position resolves to the nearest of them within 50 km, closest
 * first; a location name to those whose address lines, feature name, postal code or locality it
 * holds, those holding the most first.
 */
@Implements(Geocoder.class)
public class ShadowReverseGeocoder {
	private static final List<Address> places = Collections.synchronizedList(new ArrayList<Address>());

	public static void addPlace(Address place) {
		places.add(place);
	}

	public static void reset() {
		places.clear();
	}

	@Implementation
	protected static boolean isPresent() {
		// Always true here, unlike Android, where it is false on a device with no geocoding
		// service.
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// Unlike Android, latitude and longitude are not range-checked, so no
		// IllegalArgumentException is thrown.
		List<Address> near = new ArrayList<Address>();
		float[] distance = new float[1];
		synchronized (places) {
			for (Address place : places) {
				Location.distanceBetween(latitude, longitude, place.getLatitude(), place.getLongitude(), distance);
				if (distance[0] <= 50000) {
					near.add(place);
				}
			}
		}
		Collections.sort(near, (a, b) -> {
			float[] da = new float[1];
			float[] db = new float[1];
			Location.distanceBetween(latitude, longitude, a.getLatitude(), a.getLongitude(), da);
			Location.distanceBetween(latitude, longitude, b.getLatitude(), b.getLongitude(), db);
			return Float.compare(da[0], db[0]);
		});
		return near.subList(0, Math.min(maxResults, near.size()));
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		String name = locationName.toLowerCase();
		List<Address> named = new ArrayList<Address>();
		Map<Address, Integer> matches = new HashMap<Address, Integer>();
		synchronized (places) {
			for (Address place : places) {
				List<String> parts = new ArrayList<String>();
				for (int i = 0; i <= place.getMaxAddressLineIndex(); i++) {
					parts.add(place.getAddressLine(i));
				}
				parts.addAll(Arrays.asList(place.getFeatureName(), place.getPostalCode(), place.getLocality()));
				int count = 0;
				for (String part : parts) {
					if (part != null && !part.isEmpty() && name.contains(part.toLowerCase())) {
						count++;
					}
				}
				if (count > 0) {
					named.add(place);
					matches.put(place, count);
				}
			}
		}
		Collections.sort(named, (a, b) -> matches.get(b) - matches.get(a));
		return named.subList(0, Math.min(maxResults, named.size()));
	}
}
