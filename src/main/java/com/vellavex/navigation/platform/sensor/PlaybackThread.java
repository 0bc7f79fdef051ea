/*
 * Replays a sensor log at its recorded pace. Each step reads the owner's next parseable line and
 * sleeps until that line's scaled offset from the first line has passed in wall time. It then
 * shifts the line's timestamp to playback time and passes the shared SensorInfo to the owner's
 * listener.
 */
package com.vellavex.navigation.platform.sensor;

import com.vellavex.navigation.platform.thread.ThreadLoop;
import com.priretia.javax.microedition.util.Log;

final class PlaybackThread extends ThreadLoop {

	final PlaybackGpsDevice owner;

	//last line read
	public String currentLine = "";

	/** true until the first sensor line has been played back */
	private boolean firstRun = true;

	private long sensorStartTime;

	private long startWallTime;

	
	public PlaybackThread(PlaybackGpsDevice owner2) {
		super("SensorlogPlayback");
		owner = owner2;
		firstRun = true;
	}

	@Override
	public final boolean step() throws InterruptedException {
		boolean result = false;
		boolean ok = false;
		// Lines that fail to parse are skipped; end of input returns false without notifying the
		// listener.
		while (!ok) {
			currentLine = owner.readSensorLine();
			if (currentLine == null) {
				return result;
			}
			ok = owner.sensorInfo.parseLine(currentLine);
			if (Log.debugEnabled(Log.SENSORLOG))
				Log.debug(Log.SENSORLOG, "read sensor line: " + currentLine);
			if (!ok) {
				Log.warn(Log.SENSORLOG, "skipping invalid sensor line: " + currentLine);
			}
		}
		long now = System.nanoTime() / 1000000;
        if (firstRun) {
			firstRun = false;
			sensorStartTime = owner.sensorInfo.realTime;
			startWallTime = now;
		}
		// Example: with playbackSpeed 2, a line recorded 10000 ms after the first is due 5000 ms
		// after playback started.
		long sensorTime = (owner.sensorInfo.realTime - sensorStartTime) / PlaybackGpsDevice.playbackSpeed + startWallTime;
		long sleeptime = sensorTime - now;
		// Shifts timestamp by the same offset as realTime, keeping their recorded difference.
		owner.sensorInfo.timestamp = sensorTime - owner.sensorInfo.realTime + owner.sensorInfo.timestamp; 
		if (Log.debugEnabled(Log.SENSORLOG))
			Log.debug(Log.SENSORLOG, "sleeptime = " + sleeptime + " playbackSpeed = " + PlaybackGpsDevice.playbackSpeed + 
					" original realtime = " + owner.sensorInfo.realTime + " new sensor time = " + owner.sensorInfo.timestamp + " playbacktime = " + sensorTime );
		if (sleeptime > 0) {
			sleep(sleeptime);
		}
		owner.listener.onSensorInfo(owner.sensorInfo);
		result = true;
		return result;
	}
}
