/*
 * Immutable latitude and longitude with an optional accuracy, created only through parseAll from
 * space-separated text. Instances without an accuracy report 0 and isAccuracyKnown false.
 */
package com.rennorex.location;

public final class AccuratePosition {
    private final LatLon position;
    
	private final float accuracy;
	
	private final boolean accuracyKnown;
	
	private AccuratePosition(double lat,double longi,float accuracy) {
		position = new LatLon(lat,longi);
		this.accuracy = accuracy;
		
		accuracyKnown = true;
	}
	
	private AccuratePosition(double lat,double longi) {
		position = new LatLon(lat,longi);
		accuracy = 0f;
		
		accuracyKnown = false;
	}
	
	public final double getLatitude() {
		return position.latitude;
	}
	
	public final double getLongitude() {
		return position.longitude;
	}
	
	public final float getAccuracy() {
		return accuracy;
	}
	
	public final boolean isAccuracyKnown() {
		return accuracyKnown;
	}

	/**
	 * Prints latitude, longitude, then accuracy even when it is unknown, e.g. 45.1,7.5, 12.0.
	 */
	public final String toString() {
		String coma = ",";
		return Double.toString(position.latitude) + coma + Double.toString(position.longitude)+ coma + " " + Float.toString(accuracy);
	}
	
	/**
	 * Each space-separated word is longitude,latitude with an optional accuracy, so the longitude
	 * comes first. Words with any other field count leave a null slot. E.g. 7.5,45.1,12 8,46 gives
	 * lat 45.1, lon 7.5, accuracy 12, then lat 46, lon 8 with unknown accuracy.
	 */
	public static AccuratePosition[] parseAll(String string) {
        String[] pairs = LatLon.splitInWords(string,' ');
        AccuratePosition[] locations = new AccuratePosition[pairs.length];
        
        for (int i = 0; i < pairs.length; i++) {
              String[] coords = LatLon.splitInWords(pairs[i],',');
              if (coords.length==3)
            	  locations[i] = new AccuratePosition(Double.parseDouble(coords[1]), Double.parseDouble(coords[0]),Float.parseFloat(coords[2]));
              else if (coords.length==2) {
            	  locations[i] = new AccuratePosition(Double.parseDouble(coords[1]), Double.parseDouble(coords[0]));
              }
        }

        return locations;
  }
	
}
