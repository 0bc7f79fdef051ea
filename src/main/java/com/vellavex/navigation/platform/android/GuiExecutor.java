/*
 * Runs work on the app's main thread: post hands each runnable to a Handler on the main looper,
 * and the two overrides check whether the caller is on that thread.
 */
package com.vellavex.navigation.platform.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.priretia.javax.microedition.util.Log;

/**
 * <p>
 * Provides activity execution for the GUI thread.
 * 
 * @see GuiExecutorProvider
 */
public final class GuiExecutor extends com.vellavex.navigation.platform.thread.executor.GuiExecutor {
	
	private final Context context;
	
	/**
	 * Value constructor.
	 *
	 * @param aContext App Context.
	 */
	public GuiExecutor(Context aContext) {
		context = aContext;
	}

	@Override
	public final void shutdown() {
		// Throws when called off the main thread and otherwise does nothing.
		if (Looper.myLooper() != context.getMainLooper()) { 
			String error = "GUIExecutor.assertCurrent() called outside GUI thread";
			Log.error(Log.THREAD, error);
			throw new RuntimeException(error);
		}
	}

	@Override
	public final void setEnabled(boolean enabled) {
        // Off the main thread only a warning is logged; the flag itself is not stored.
        if (Looper.myLooper() != context.getMainLooper()) {
            String msg = "GUIExecutor.warnNotCurrent() called outside GUI thread";
            Log.warn(Log.THREAD, msg, enabled);
        }
	}
	
	@Override
	protected final void post(Runnable runnable) {
		// With a null context the runnable is dropped without running.
		if (context != null) {
			new Handler(context.getMainLooper()).post(runnable);
		}
	}
}
