package com.vellavex.navigation.platform.sensor;

import com.vellavex.config.Config;
import com.vellavex.navigation.platform.config.PlatformConfig;
import com.vellavex.navigation.platform.thread.ThreadLoop;
import com.priretia.javax.microedition.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class PlaybackGpsDevice implements GpsDevice {

	/** playback speed factor */
	static int playbackSpeed = 1;

	public static String defaultFileName = "sensorlog_playback.csv";

	/** name of the file to read; relative names are resolved against the config directory */
	private String fileName = null;

	private ThreadLoop playbackThread;

	SensorListener listener = null;

	/** reader across the data source : a recorded file  */
	private FileReader fileReader;
	private BufferedReader reader;

	/** network position are switched off when this is false */
	private boolean networkAllowed;

	private File configDir;

	final SensorInfo sensorInfo = new SensorInfo();

	/** 
	 * create a new positioning device that uses a file as source.
	 * @param platformConfig Configuration containing the config directory and which determines whether network positions will be returned
	 * @param mockFile File to read values from.  If null, the default file name is used.
	 */
	public PlaybackGpsDevice(final PlatformConfig platformConfig, final String mockFile) {
		this.fileName = mockFile;
		// Unboxed here, so a missing POSITION_NETWORK_ALLOW entry throws NullPointerException.
		this.networkAllowed = platformConfig.getBoolean(Config.POSITION_NETWORK_ALLOW);
		this.configDir = platformConfig.getFile(Config.CONFIG_DIR);
	}

	/** start the playback thread */
	@Override
	public final void startup(SensorListener listener) {
		Log.debug(Log.SENSORLOG, "PlaybackGPSDevice.startup()", Log.fineEnabled(Log.SENSORLOG));
		this.listener = listener;
		playbackThread = new PlaybackThread(this);
		playbackThread.start();
	}

	@Override
	public synchronized final void shutdown() {
		if (playbackThread != null) {
			playbackThread.shutdown();
			playbackThread = null;
		}
		else {
			Log.error(Log.SENSORLOG, "duplicate shutdown of sensorlog playback thread");
		}
		listener = null;
		Log.debug(Log.SENSORLOG, "close");
		try {
			// Both readers are closed only when both were opened.
			if(fileReader!=null && reader!=null){
				reader.close();
				reader = null;
				fileReader.close();
				fileReader=null;
			}
		} catch (IOException e) {
			Log.error(Log.SENSORLOG, "fileCloseRead() exception ", e);
		}
	}

	/** open the sensorlog file and return the phone model named in its first line */
	public final String readPhoneModel() {
		String result = null;
		// The default name is stored, so later calls reuse it.
		if (fileName == null) {
			fileName = defaultFileName;
		}
		String name = fileName;
		Log.debug(Log.SENSORLOG, "opening '" + name + "'");

		try {
			File sensorLogFile = new File(name);
			if (sensorLogFile.isAbsolute() == false) {
				sensorLogFile = new File(configDir, name);
			}

			Log.info(Log.SENSORLOG, "name = " + name);
			Log.info(Log.SENSORLOG, "file = " + sensorLogFile);
			Log.info(Log.SENSORLOG, "file.getPath() = " + sensorLogFile.getPath());
			Log.info(Log.SENSORLOG, "file.getAbsolutePath() = " + sensorLogFile.getAbsolutePath());

			fileReader=new FileReader(sensorLogFile);
			reader=new BufferedReader(fileReader);
		}
		catch( IOException e ) {
			Log.error(Log.SENSORLOG, "fileOpenRead('" + name + "') exception ", e);
		}
		// If opening failed or the file has no usable line, line is null and no model is returned.
		String line= readSensorLine(); //first line
		Log.debug(Log.SENSORLOG, "first sensor line '" + line + "'");
		if (line == null) {
			return result;
		}
		//timestamp,locationmethod,gpserror,latitude,longitude,altitude,speed,heading,horizEPE,vertEPE,nmea,,,,,,compassAccuracy,compassValues,numSats,extras
		int i = line.indexOf(',');
		if (i >= 0) {
			// The phone model is the second comma-separated field.
			StringBuilder b = new StringBuilder(line.substring(i + 1));
			int j = b.indexOf(",");
			if (j >= 0) {
				b.delete(j, b.length());
			}
			result = b.toString();
			// The 11-character "blackberry_" prefix is replaced by "blackberry", dropping the
			// underscore.
			if (result.startsWith("blackberry_")) {
				b = new StringBuilder(result.substring(11));
				b.insert(0, "blackberry");
				result = b.toString();
			}
		}
		if (line.indexOf("compassAvailable=true") >= 0) {
			sensorInfo.compassAvailable = true;
		}
		Log.info(Log.SENSORLOG, "GPSProvider.GPSProvider phoneModel=" + result + " playback=" + line.substring(0,1));
		return result;
	}

	final String readSensorLine() {
		Log.fine(Log.SENSORLOG, "read");
		String line = null;
		if (reader == null) {
			return null;
		}
		try {
			for (;;) {
				line = reader.readLine();
				if (line == null) {
					break;
				}
				// Header lines are always skipped; lines mentioning "network" are skipped only
				// when network positions are off.
				if (!networkAllowed && line.contains("network") || line.startsWith("timestamp")) {
					//dummy line or rejected network position: go on reading
				}
				else {
					break;
				}
			}
		} 
		catch(IOException e) {
			Log.error(Log.SENSORLOG, "fileReadLine() exception ", e);
			line = null;
		}
		return line;
	}

}
