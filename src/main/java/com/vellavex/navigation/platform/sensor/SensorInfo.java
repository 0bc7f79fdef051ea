package com.vellavex.navigation.platform.sensor;

import com.priretia.javax.microedition.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/** representation of data returned from a sensor, read from a line of a sensor log file.
   <p>Units:
	 <ul>
	   <li>heading is in degrees.
	   <li>speed is in meters per second.
	   <li>horizEpe is in meters.
	   <li>timestamp is in milliseconds since the beginning of 1970.
	 </ul>
 */
public final class SensorInfo {

	/**
	 * Timestamp and realTime are both in milliseconds; realTime drives playback pacing.
	 */
	public long timestamp;
	public long realTime;
	public double latitude;
	public double longitude;
	public float altitude;
	public float speed;         //unit m/s 
	public float heading;       //unit degree
	public float horizEpe;
	public boolean hasPosition,hasHeading;
	public int numSats;

	public String locationMethod;
	
	/** is true when the playback file was recorded from a compass device */
	public boolean compassAvailable;
	
	private float compassAccuracy;
	public boolean valid = true;


	private int lineCount;


	
	/**
	 * An empty field or "NaN" becomes NaN instead of throwing.
	 */
	private static double parseDoubleOrNaN(String str) {
		if (str.equals("NaN") || str.equals("")) {
			return Double.NaN;
		}
		return Double.parseDouble(str);
	}
	
	private static float parseFloatOrNaN(String str) {
		if (str.equals("NaN") || str.equals("")) {
			return Float.NaN;
		}
		return Float.parseFloat(str);
	}
	

	/**
	 * read values from a comma-separated line into this instance;
	 * a header line at the start of the file is skipped.
	 * @return true if the line was parsed
	 */
	public final boolean parseLine(String line) {
		boolean result = false;
		// Only the very first line parsed by this instance may be the header; the same text later
		// is parsed as data and fails.
		if ( lineCount++ != 0 || 
			 "timestamp,locationmethod,gpserror,latitude,longitude,altitude,speed,heading,horizEPE,vertEPE,nmea,,,,,,compassAccuracy,compassValues,numSats,extras"
			 .equalsIgnoreCase(line) == false) {
			LineTokenizer t = new LineTokenizer(this);
			try {
				t.rest = line;

				timestamp = Long.parseLong(t.nextToken());
				locationMethod = t.nextToken();
				String timeStampValue=t.nextToken();
				if (timeStampValue.isEmpty()) {
					// no real time recorded: use the timestamp
					realTime = timestamp;
				}
				else {
					realTime = Long.parseLong(timeStampValue);
				}
				latitude = parseDoubleOrNaN(t.nextToken());
				longitude = parseDoubleOrNaN(t.nextToken());
				// A position at exactly 0/0 counts as absent.
				hasPosition=!Double.isNaN(latitude) && !Double.isNaN(longitude)
						&& (latitude!=0.0 || longitude!=0.0);
				altitude = parseFloatOrNaN(t.nextToken());
				speed = parseFloatOrNaN(t.nextToken());
				heading = parseFloatOrNaN(t.nextToken());
				hasHeading=!Float.isNaN(heading);
				horizEpe = parseFloatOrNaN(t.nextToken());
				t.nextToken(); //vertEPE
				
				// A quoted or empty NMEA field holds the sentence as one token; otherwise it is
				// spread over 18 tokens.
				if (t.rest.length() <= 0 || 
						t.rest.charAt(0) == '"' || t.rest.charAt(0)==',') {
					String sv = t.nextToken();
					int commaCount = 0;
					for (int i = 0; i < sv.length(); i++) {
						if (sv.charAt(i) == ',') {commaCount++;}
						// The satellite count is read from one or two digits after the seventh
						// comma; a later numSats field overrides it.
						if (commaCount == 7) {
							if (sv.charAt(i)!=',') {
								numSats=sv.charAt(i)-'0';
								if (sv.charAt(i+1)!=',') {
									numSats=numSats*10+(sv.charAt(i+1)-'0');
								}
								break;
							}
						}
					}
				}
				else {
					for (int f = 0; f < 18; f++) {
						t.nextToken(); 
					}
				}
	
				t.nextToken();
				t.nextToken();
				t.nextToken();
				t.nextToken();
				t.nextToken();
				
				String token = t.nextToken(); //compassAccuracy
				if (token.length() > 0) {
					compassAccuracy = parseFloatOrNaN(token);
				}
				
				t.nextToken(); //compassValues
				
				token = t.nextToken(); //numSats
				if (token.length() > 0){
					numSats = Integer.parseInt(token);
				}
				
				result = true;
			}
			catch(RuntimeException re) {
				Log.error(Log.SENSORLOG, "SensorInfo.readFromLine: " + line, re);
			}
		}
		return result;
	}
	
	@Override
	public final String toString(){
		StringBuilder b = new StringBuilder();
		// Shows only seconds modulo 1000.
		b.append("t=").append((timestamp/1000) % 1000);
		b.append("\nspeed=").append(speed);
		b.append("\nheading=").append(heading);
		b.append("\nepe=").append(horizEpe);
		return b.toString();
	}

	public final String summary() {
		StringBuilder b = new StringBuilder();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS yyyy-MM-dd");
		String date = sdf.format(new Date(timestamp));
		b.append(latitude).append("/").append(longitude).append("(+- ").append(horizEpe).append("m), ");
		b.append(heading).append("\u00b0, ").append(speed).append(" m/s, ").append(date);
		return b.toString();
	}

}
