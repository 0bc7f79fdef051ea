package com.vellavex.navigation.platform.thread;

import com.vellavex.resource.ResourceLoader;
import com.priretia.javax.microedition.util.Log;

final class ThreadLoopRunner implements Runnable
{
	final ThreadLoop loop;
	/**
	 * Written only by the step runnable, which passes through ResourceLoader.runNow; the loop
	 * below reads it on the same thread.
	 */
	boolean running;

	ThreadLoopRunner(ThreadLoop loop)
	{
		this.loop = loop;
	}

	/**
	 * runs the loop, passing a runnable that evaluates
	 * {@link ThreadLoop#step()} to {@link ResourceLoader#runNow} until the step
	 * returns false or the thread is interrupted
	 */
	public final void run()
	{
		try
		{
			running = true;

			/* create a runnable that evaluates one step and ends the loop on interrupt */
			final Runnable step = new Runnable()
			{
				public final void run()
				{
					try
					{
						running = loop.step();
						/*
						 * an interrupt ends the loop; the interrupted flag is set
						 * again for the thread
						 */
						if (Thread.interrupted())
						{
							Log.debug(Log.THREAD, "step interrupted " + this);
							// Thread.interrupted clears the flag, so it is set again to let later
							// code see the interrupt.
							Thread.currentThread().interrupt();
							running = false;
						}
					}
					catch (final InterruptedException e)
					{
						Log.debug(Log.THREAD, "step interrupt exception " + this);
						Thread.currentThread().interrupt();
						running = false;
					}
				}
			};

			while (running)
			{
				// Each step goes through ResourceLoader.runNow rather than being called directly.
				ResourceLoader.runNow(step);
			}
			Log.debug(Log.THREAD, "end " + this);
		}
		catch (RuntimeException e)
		{
			Log.error(Log.THREAD, "aborting long running thread " + this, e);
			throw e;
		}
	}
}
