/*
 * Runs each submitted runnable on a new, unpooled thread, logging its start, any failure and its
 * finish. When thread debug logging is on, a stack trace of the caller is captured at submission,
 * so that a failure is logged together with the place it was dispatched from.
 */
package com.vellavex.navigation.platform.thread.executor;

import com.priretia.javax.microedition.util.Log;

import java.util.concurrent.Executor;

/**
 * simple executor that creates rather than recycles or re-uses threads
 */
public final class ThreadPerTaskExecutor implements Executor
{

	public final void execute(final Runnable runnable)
	{
		// Created on the submitting thread so its trace shows the dispatch site; when null, the
		// extra log line is skipped.
		final Exception dispatch = (Log.debugEnabled(Log.THREAD)) ? new Exception("CALLER_TRACE")
				: null;
		final Thread thread = new Thread(new Runnable()
		{
			public final void run()
			{
				final String threadName = Thread.currentThread().getName();
				if (Log.debugEnabled(Log.THREAD))
				{
					Log.debug(Log.THREAD, "start[THREAD-" + threadName + "]: "
							+ runnable.getClass().getName(), Log.fineEnabled(Log.THREAD));

				}
				try
				{
					runnable.run();
				}
				catch (final RuntimeException e)
				{
					Log.error(Log.THREAD, "error[THREAD-" + threadName + "]: "
							+ runnable.getClass().getName(), e);
					if (dispatch != null)
					{
						Log.error(Log.THREAD, "  ...dispatched at", dispatch);
					}
					// Rethrown after logging so the thread's uncaught-exception handling still
					// sees it.
					throw e;
				}
				catch (final Error e)
				{
					Log.error(Log.THREAD, "fatal error[THREAD-" + threadName + "]: "
							+ runnable.getClass().getName(), e);
					if (dispatch != null)
					{
						Log.error(Log.THREAD, "  ...dispatched at", dispatch);
					}
					throw e;
				}
				finally
				{
					if (Log.debugEnabled(Log.THREAD))
					{
						Log.debug(Log.THREAD, "finished[THREAD-" + threadName + "]: "
								+ runnable.getClass().getName());
					}
				}

			}
		});
		if (Log.debugEnabled(Log.THREAD))
		{
			Log.debug(Log.THREAD, "dispatch[THREAD-" + thread.getName() + "]: "
					+ runnable.getClass().getName());
		}
		thread.start();
	}
}
