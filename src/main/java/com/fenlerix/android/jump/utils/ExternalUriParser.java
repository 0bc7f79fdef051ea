package com.fenlerix.android.jump.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Simple Uri parser for Google Maps, geo and Waze URL extraction
 */
public final class ExternalUriParser {

	/**
	 * Enum of URL scheme we know how to parse
	 */
	enum UrlScheme {
		GOOGLE_MAPS,
		GEO,
		WAZE,
		UNKNOWN
	}

	/**
	 * Check if a destination can be extracted from the given Intent
	 * @param intent The Intent to check
	 * @return true if a non-empty destination was found
	 */
	public static boolean hasDestination(final Intent intent) {
        String destination;

		if ((intent == null) || (intent.getData() == null)) {
			return false;
		}

        switch(detectScheme(intent)) {

            case GOOGLE_MAPS:
                destination = parseGoogleMapsDestination(intent);
                // An empty destination counts as none, so "daddr=" with no value gives false here
                // while getDestination returns "".
                return (destination != null && !destination.equalsIgnoreCase(""));

            case GEO:
                destination = parseGeoDestination(intent);
                return (destination != null && !destination.equalsIgnoreCase(""));

            case WAZE:
                destination = parseWazeDestination(intent);
                return (destination != null && !destination.equalsIgnoreCase(""));

            default:
            case UNKNOWN:
                return false; // unknown scheme
        }
	}

    /**
     * Retrieves destination from the given Intent
     * @param intent Intent to be parsed
     * @return Destination as a decoded string, null if nothing found
     */
	public static String getDestination(final Intent intent) {
        String destination = null;

        if ((intent == null) || (intent.getData() == null)) {
            return destination;
        }

        switch (detectScheme(intent)) {
            case GOOGLE_MAPS:
                return parseGoogleMapsDestination(intent);
            case GEO:
                return parseGeoDestination(intent);
            case WAZE:
                return parseWazeDestination(intent);
            default:
                // unknown scheme
                break;
        }

        return destination;
	}


     /**
    * Scheme detection, according to scheme given in intent
    * 
    * @param intent intent
    * @return the detected scheme
    */
     private static UrlScheme detectScheme(final Intent intent) {
         String stringScheme = intent.getData().getScheme();

         // Scheme match ignores case, so "GEO:" and "Waze:" are accepted too; any other scheme
         // maps to UNKNOWN and yields no destination.
         return  stringScheme.toString().equalsIgnoreCase("http")? UrlScheme.GOOGLE_MAPS:
                 stringScheme.toString().equalsIgnoreCase("geo")? UrlScheme.GEO:
                 stringScheme.toString().equalsIgnoreCase("waze")? UrlScheme.WAZE:
                 UrlScheme.UNKNOWN;
     }

	/*
	 * Google Maps URL parsing functions
	 */

	 private static String parseGoogleMapsDestination(final Intent intent) {

         Uri workerIntentData = intent.getData();
         if (workerIntentData == null) {
             return null;
         }
         String query = workerIntentData.toString();

         String[] queryParts = query.split("&"); // Cut into parameters
         for (String queryParam : queryParts) {
             if (queryParam.contains("daddr")) {
                 // Limit -1 keeps the trailing empty field, so "daddr=" yields "" rather than an
                 // out-of-bounds index.
                 return urlDecode(queryParam.split("=", -1)[1]);
             }
         }
         return null;
     }


     private static String parseGeoDestination(final Intent intent) {
        Uri workerIntentData = intent.getData();
        String dest = null;
         if (workerIntentData != null) {
             dest = workerIntentData.toString();

             if(dest.contains("q=")) {

                 // A label in parentheses is dropped: "geo:0,0?q=Main+St(Home)" gives "Main+St",
                 // decoded to "Main St".
                 if(dest.contains("(")) { // geo seems to have label
                     dest=dest.split("q=", -1)[1];
                     // if label encoded is used, cut from ()
                     dest = dest.split("\\(")[0];
                 } else {

                     // from here we assume "q" is at the end
                     dest=dest.split("q=", -1)[1];
                 }

             }  else { // if no "q", split as usual
                 // Skips the four characters of "geo:", so "geo:48.85,2.35" gives "48.85,2.35".
                 dest = dest.substring(4).split("&")[0];
             }
             dest = urlDecode(dest);
         }
        return dest;
     }

	/*
	 * Waze URL parsing functions
	 */

	 private static String parseWazeDestination(final Intent intent) {

         Uri workerIntentData = intent.getData();
         if (workerIntentData == null) {
             return null;
         }
         String query = workerIntentData.toString();

         String[] queryParts = query.split("&"); // Cut into parameters
         for (String queryParam : queryParts) {
             if (queryParam.contains("q=")) {
                 return urlDecode(queryParam.split("q=", -1)[1]);
             } else if (queryParam.contains("ll=")) {
                 return urlDecode(queryParam.split("ll=", -1)[1]);
             }

         }
         return null;
     }

    /**
     * Decode URL encoded string
     * @param value Value to decode
     * @return Decoded value or null if encoding not supported
     */
    private static String urlDecode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Should never happen in the Android API
            e.printStackTrace();
        }
        // Reached only when UTF-8 decoding is unsupported, so callers then see null.
        return null;
    }
}
