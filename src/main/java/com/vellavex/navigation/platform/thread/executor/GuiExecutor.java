package com.vellavex.navigation.platform.thread.executor;

import com.vellavex.navigation.platform.thread.ControlledExecutor;
import com.priretia.javax.microedition.util.Log;

/**
 * executor that posts every runnable to the implementor's queue, wrapped so
 * that errors are logged together with the place they were dispatched from.
 */
public abstract class GuiExecutor implements ControlledExecutor
{
	/**
	 * Nothing in this class ever sets this, and it is not volatile.
	 */
	boolean stopped = false;

	public void execute(final Runnable __runnable)
	{
		final Exception dispatch;
		if (Log.debugEnabled(Log.THREAD))
		{
			Log.debug(Log.THREAD, "dispatch[GUI]: " + __runnable.getClass().getName());
			// Created on the caller's thread, so its stack trace records where the runnable was
			// dispatched from.
			dispatch = new Exception("CALLER_TRACE");
		}
		else
		{
			dispatch = null;
		}
		/* post for later and, as usual, wrap in rtex handler */
		post(new Runnable()
		{
			public final void run()
			{
				if (Log.debugEnabled(Log.THREAD))
				{
					Log.debug(Log.THREAD, "start[GUI]: " + __runnable.getClass().getName(),
							Log.fineEnabled(Log.THREAD));
				}
				// Checked when the runnable runs, not when it is posted, so anything already
				// queued at shutdown is skipped.
				if (stopped)
				{
					if (Log.warnEnabled(Log.THREAD))
					{
						Log.warn(Log.THREAD, "abort due to shutdown[GUI]: "
								+ __runnable.getClass().getName(), true);
					}
				}
				else
				{

					try
					{
						__runnable.run();
					}
					catch (final RuntimeException re)
					{
						Log.error(Log.THREAD, "error[GUI]: " + __runnable.getClass().getName(), re);
						if (dispatch != null)
						{
							Log.error(Log.THREAD, "  ...dispatched at", dispatch);
						}
						// Rethrown after logging, so the queue's own handler still sees the
						// failure.
						throw re;
					}
					catch (final Error e)
					{
						Log.error(Log.THREAD, "fatal error[GUI]: " + __runnable.getClass().getName(), e);
						if (dispatch != null)
						{
							Log.error(Log.THREAD, "  ...dispatched at", dispatch);
						}
						throw e;
					}
					finally
					{
						if (Log.fineEnabled(Log.THREAD))
						{
							Log.fine(Log.THREAD, "finished[GUI]: " + __runnable.getClass().getName());
						}
					}
				}
			}
		});
	}

	/** nothing to release on shutdown */
	public void shutdown()
	{
	}

	/**
	 * enabling and disabling is not supported; the call is ignored
	 */
	public void setEnabled(boolean __enabled)
	{
	}

	/** post the given runnable to the implementor's queue */
	protected abstract void post(Runnable __runnable);
}
