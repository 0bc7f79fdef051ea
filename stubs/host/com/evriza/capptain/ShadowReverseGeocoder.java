package com.evriza.capptain;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the platform's geocoding provider behind android.location.Geocoder (reverse
 * geocoding only): the known places are those added here, and a position resolves to the nearest
 * of them within 50 km, closest first.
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
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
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
}
