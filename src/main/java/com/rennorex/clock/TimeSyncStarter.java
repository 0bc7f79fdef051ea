/*
 * Starts a new thread running a fresh TimeSyncTask on every call and keeps no handle to it.
 */
package com.rennorex.clock;

public final class TimeSyncStarter {
	
	public static void startSync() {

		final TimeSyncTask timeSyncTask = new TimeSyncTask();
		(new Thread(timeSyncTask)).start();
	}
}
