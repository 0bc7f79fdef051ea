package com.fenlerix.android.jump.service;

import android.content.Context;
import android.content.Intent;

/**
 * This class acts as a default exception handler; it
 * simply launches a specific activity (CrashActivity) whenever an uncaught exception occurs.
 * 
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Application context.
	 */
	private final Context context;

	/**
	 * Builds a crash handler for the given context.
	 * 
	 * @param aContext the context for which to work on
	 */
	public CrashHandler(final Context aContext) {
		context = aContext;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void uncaughtException(final Thread aThread, final Throwable aThrowable) {
		// first, build exception message
		final String message = aThrowable == null ? "exception is null" : aThrowable.getMessage();
		// The message is built but never used, so nothing is logged.
		new StringBuilder("uncaughtException: ").append(message);

		// then launch crash activity
		final Intent crashIntent = new Intent();
		// The activity is resolved by action name, so the manifest must declare an intent filter
		// for this action.
		crashIntent.setAction("com.fenlerix.android.jump.activity.CrashActivity");
		// NEW_TASK is required because startActivity is called on a context that may not be an
		// activity.
		crashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The activity has to start before System.exit, which ends the process and never returns.
		context.startActivity(crashIntent);

		// kill application
		System.exit(1);
	}
}
