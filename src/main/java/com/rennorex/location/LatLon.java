/*
 * Mutable latitude and longitude in degrees, with helpers to parse space-separated
 * longitude,latitude text and to thin lists of points. Points compare by exact coordinates through
 * the equals(LatLon) overload, which the list cleanups reach through explicit casts.
 */
package com.rennorex.location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class LatLon implements Serializable {
	private static final long serialVersionUID = -5915782222096809266L;
	public double latitude;
	public double longitude;
	
	public LatLon(double lat, double lon) {
		latitude=lat;
		longitude=lon;
	}
	
	public LatLon(IntPoint pt) {
		latitude=GeoUtils.scaledToDegrees(pt.gridX);
		longitude=GeoUtils.scaledToDegrees(pt.gridY);
	}
	
	public boolean equals(LatLon abscissa) {
		return super.equals(abscissa)
				   || (abscissa.latitude==latitude && abscissa.longitude==longitude);
	}
	
    /**
     * Empty pieces between repeated delimiters are dropped, e.g. "a  b" gives [a, b], and a
     * trailing delimiter adds nothing. An empty source gives one empty word.
     */
    static String[] splitInWords(String source, char delimiter) {
          Vector v = new Vector();

          int lastPos = 0;
          do {
                int pos = source.indexOf(delimiter, lastPos);
                
                if (pos == -1) {
                      v.addElement(source.substring(lastPos));
                } else if (pos > lastPos) {
                      v.addElement(source.substring(lastPos, pos));
                }
                
                lastPos = pos + 1;
          } while (lastPos > 0 && lastPos < source.length());

          String[] words = new String[v.size()];
          v.copyInto(words);
          
          return words;
    }

    /**
     * Uses the same longitude-first order as AccuratePosition.parseAll. Words without exactly two
     * fields leave null slots.
     */
    public static LatLon[] getFromPairs(String string) {
          String[] pairs = LatLon.splitInWords(string,' ');
          LatLon[] locations = new LatLon[pairs.length];
          
          for (int i = 0; i < pairs.length; i++) {
                String[] coords = LatLon.splitInWords(pairs[i],',');
                if (coords.length==2) locations[i] = new LatLon( Double.parseDouble(coords[1]),Double.parseDouble(coords[0]));
          }

          return locations;
    }

	public static LocationFormat getFormat() {
		return new TextLocationFormat();
	}
	
	public boolean isValid() {
		return (!(latitude<-90 || latitude>90 || longitude<-180 || longitude>180));
	}
	
	/**
	 * Takes the first later point equal to element 0, at index i. It counts matches of element j
	 * against element j+i for j from 1 while j < i-1. If the count reaches avoid, the first i
	 * points are removed. E.g. A B C A B C with avoid 1 gives i 3; B matches B, so the list
	 * becomes A B C.
	 */
	public static void cleanupPatternDuplicates(ArrayList abscissas,int avoid) {
		if (abscissas.size()>0) {
			LatLon latLon = (LatLon) abscissas.get(0);
			for (int i=1; i<abscissas.size() ; i++) {
				if (latLon.equals((LatLon) abscissas.get(i))) {
					int voters = 0;
					for (int j=1; j<i-1 && (j+i<abscissas.size()) ; j++) {
						if (((LatLon) abscissas.get(j)).equals((LatLon) abscissas.get(j+i))) voters++;
					}
					if (voters>=avoid)
						for (int j=0; j< i; j++) abscissas.remove(0);
					break;
				}
			}
		}
	}
	
	public static void cleanupConsecutiveDuplicates(ArrayList abscissas) {
		// i advances only when nothing was removed, so runs of any length collapse, e.g. A A A B
		// becomes A B.
		for (int i=1; i< abscissas.size(); )
			if (((LatLon) abscissas.get(i-1)).equals((LatLon) abscissas.get(i))) abscissas.remove(i);
			else i++;
	}
}
