/*
 * Serves the Clock interface by reporting memory rather than time: each getTimeMillis call logs
 * the process's Dalvik, native and other memory figures from Debug.MemoryInfo at debug level, then
 * returns the Java heap in use, in bytes.
 */
package com.vellavex.navigation.platform.android;

import android.content.Context;
import android.os.Debug;

import com.vellavex.navigation.platform.Clock;
import com.priretia.javax.microedition.util.Log;

/**
 * Memory monitor that logs the memory usage of the process and returns the
 * used heap size.
 * 
 */
public final class MemoryMonitor implements Clock {

	Context context;

	public MemoryMonitor( Context aContext ) {
		context = aContext;
	}

	@Override
	public final long getTimeMillis() {
        // A fresh MemoryInfo is filled on every call; the logged fields are in kilobytes, unlike
        // the byte count returned.
        Debug.MemoryInfo dMemoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(dMemoryInfo);

        Log.debug(Log.MEMORY, "dMemoryInfo.dalvikPrivateDirty: " + dMemoryInfo.dalvikPrivateDirty + " kB");
        Log.debug(Log.MEMORY, "dMemoryInfo.dalvikPss:          " + dMemoryInfo.dalvikPss + " kB");
        Log.debug(Log.MEMORY, "dMemoryInfo.dalvikSharedDirty:  " + dMemoryInfo.dalvikSharedDirty + " kB");
        Log.debug(Log.MEMORY, "dMemoryInfo.nativePrivateDirty: " + dMemoryInfo.nativePrivateDirty + " kB");
        Log.debug(Log.MEMORY, "dMemoryInfo.nativePss:          " + dMemoryInfo.nativePss + " kB");
        Log.debug(Log.MEMORY, "dMemoryInfo.nativeSharedDirty:  " + dMemoryInfo.nativeSharedDirty + " kB");
        Log.debug(Log.MEMORY, "dMemoryInfo.otherPrivateDirty:  " + dMemoryInfo.otherPrivateDirty + " kB");
        Log.debug(Log.MEMORY, "dMemoryInfo.otherPss:           " + dMemoryInfo.otherPss + " kB");
        Log.debug(Log.MEMORY, "dMemoryInfo.otherSharedDirty:   " + dMemoryInfo.otherSharedDirty + " kB");

		// Heap allocated minus its free part; e.g. total 64 MiB and free 16 MiB return 50,331,648
		// bytes.
		return (Runtime.getRuntime().totalMemory() - Runtime.getRuntime()
				.freeMemory());
	}
}
