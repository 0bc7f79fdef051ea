package com.vellavex.navigation.platform.thread;

import com.priretia.javax.microedition.util.Log;
import com.priretia.util.Mutex;

import java.util.concurrent.TimeUnit;

/**
 * abstracts the creation of a long-running thread loop.
 * <p>
 * the loop runs on its own {@link LongRunningThread} and evaluates
 * {@link #step} repeatedly until it returns false or the thread is
 * interrupted. {@link #sleep} waits inside a step and is woken early by
 * {@link #shutdown}.
 * </p>
 */
public abstract class ThreadLoop
{
	/**
	 * Guards interrupt and signal against the check and wait in sleep, so a shutdown cannot slip
	 * in between the two.
	 */
	private final Mutex interruptGuard = new Mutex();
	private final String name;
	private Thread thread;

	public ThreadLoop(final String __name)
	{
		this.name = __name;
		final ThreadLoopRunner runner = new ThreadLoopRunner(this);
		thread = new LongRunningThread(__name, runner);
	}

	/**
	 * start the thread; should be called only once after the worker thread has
	 * been created
	 */
	public final void start()
	{
		Log.debug(Log.THREAD, "start " + this);
		// Thread.start throws IllegalThreadStateException if called a second time.
		this.thread.start();
	}

	/**
	 * interrupt and join the thread and drop the reference to it--does nothing
	 * once the thread is gone
	 */
	public final void shutdown()
	{
		if (thread != null)
		{
			Log.debug(Log.THREAD, "shutdown " + this);
			interruptGuard.lock();
			try
			{
				thread.interrupt();
				// Wakes a sleep that is already waiting; the interrupt alone would not end
				// awaitTimeout early.
				interruptGuard.signal();
			}
			finally
			{
				interruptGuard.unlock();
			}
			Log.debug(Log.THREAD, "join " + this);
			try
			{
				// Waits for the loop to end; if called from the loop's own thread, this never
				// returns.
				thread.join();
			}
			catch (InterruptedException e)
			{
				/* set interrupted flag & proceed so we null out the reference */
				Thread.currentThread().interrupt();
			}
			Log.debug(Log.THREAD, "joined " + this);
			thread = null;
		}
	}

	@Override
	public String toString()
	{
		// Throws NullPointerException after shutdown, because the thread reference is null by
		// then.
		return "[ThreadLoop " + name + "-" + thread.getId() + "]";
	}

	/***************************************************************************
	 * LOOP METHODS
	 **************************************************************************/

	/**
	 * this method is evaluated repeatedly until it returns false
	 * 
	 * @return true to evaluate another step or false to end the loop
	 */
	protected abstract boolean step() throws InterruptedException;

	/**
	 * wait for the given period in milliseconds; if the thread is interrupted
	 * before or during the wait, an {@link InterruptedException} is thrown so
	 * that the loop ends.
	 */
	protected final void sleep(long __millis) throws InterruptedException
	{
		interruptGuard.lock();
		try
		{
			// Catches an interrupt that arrived before the lock was taken, so the thread does not
			// wait the full period.
			if (Thread.interrupted())
			{
				Log.debug(Log.THREAD, "interrupt sleep enter " + this);
				throw new InterruptedException();
			}
			interruptGuard.awaitTimeout(__millis, TimeUnit.MILLISECONDS);
		}
		finally
		{
			interruptGuard.unlock();
		}
		// Catches the interrupt and signal sent by shutdown while waiting; it clears the flag and
		// rethrows it as an exception.
		if (Thread.interrupted())
		{
			Log.debug(Log.THREAD, "interrupt sleep exit " + this);
			throw new InterruptedException();
		}
	}
}
