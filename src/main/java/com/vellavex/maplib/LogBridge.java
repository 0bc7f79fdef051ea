package com.vellavex.maplib;

import android.util.Log;

/**
 * Native logging bridge.
 * <p>
 * All methods are static. Call {@link #setLogListener(LogListener)}
 * to configure the listener for native log callbacks.
 * <p>
 * Log priorities are as described at:
 * 
 * <a href="http://developer.android.com/reference/android/util/Log.html">...</a>
 * 
 * If no listener is set, native callback messages are immediately logged
 * to the Android logger using Log.println().
 */

public final class LogBridge
 {
	/**
	 * Log Listener for native callbacks.
	 */
	private static LogListener logListener = null;

	/**
	 * Set a listener for native log callbacks.
	 */
	public static void setLogListener(LogListener listener) {
		// The Java field is set before native routing is switched, so a callback arriving right
		// after the switch already sees the listener.
		logListener = listener;
		nativeSetLogThroughJNI(listener != null);
	}
	
	/**
	 * Clear the log listener for native callback.
	 * <p>
	 * Native log messages go back to the Android logger.
	 */
	public static void clearLogListener() {
		logListener = null;
		// Native logging is turned off before Android logging is used again, which keeps messages
		// from going to a stale listener.
		nativeSetLogThroughJNI(false);
	}
	
	/**
	 * Returns true if a listener is set for native log callback.
	 */
	public static boolean isLogListenerSet() {
		return logListener != null;
	}

	/**
	 * Set the log level for the given tag.
	 * <p>
	 * Log levels use the same values as the Android log constants:
	 *   v:VERBOSE, d:DEBUG, i:INFO, w:WARN, e:ERROR.
	 */
	public static void setTagLogLevel(String tag, int logLevel) {
		// Passed straight to the native engine; the level values are the Android priorities listed
		// below.
		nativeSetTagLogLevel(tag, logLevel);
	}

	// Levels match the Android ANDROID_LOG_* priorities
	//   ANDROID_LOG_DEFAULT = 1,
	//   ANDROID_LOG_VERBOSE = 2,
	//   ANDROID_LOG_DEBUG = 3,
	//   ANDROID_LOG_INFO = 4,
	//   ANDROID_LOG_WARN = 5,
	//   ANDROID_LOG_ERROR = 6,
	//   ANDROID_LOG_FATAL = 7,
	//   ANDROID_LOG_SILENT = 8,

	/** Log bridge callback - called from JNI */
	@SuppressWarnings("unused")  // used by JNI
	private static void jniLog(int level, String tag, String msg) {
		// Reads the static field on whichever thread native code calls from. With no listener, the
		// message goes to Log.println with the same priority, tag and message.
		if (logListener != null)
			logListener.onNativeLogMessage(level, tag, msg);
		else
			Log.println(level, tag, msg);
	}
	
	
	// ---- Native Methods -----------------------------------------------
	
	static private native void nativeSetLogThroughJNI(boolean shouldLogThroughJNI);
	/**
	 * The native side is responsible for filtering messages by tag against these levels.
	 */
	static private native void nativeSetTagLogLevel(String tag, int logLevel);

	/**
	 * Log callback.
	 * <p>
	 * {@link #onNativeLogMessage(int, String, String)}
	 * is called on the calling thread from the native engine.
	 */
	public interface LogListener {
		
		/**
		 * Called on the calling thread for a log message.
		 * <p>
		 * @param priority  
		 * <a href="http://developer.android.com/reference/android/util/Log.html">...</a>
		 * @param  tag      Log tag
		 * @param  msg      Log message
		 */
		public void onNativeLogMessage(int priority, String tag, String msg);
		
	}
}
