/*
 * Thread that runs a given runnable with logging: the constructor records a display name and the
 * runnable's class name, and run() logs anything the runnable throws. While thread debug logging
 * is on, each running thread is put in a shared table on entry and removed on exit, and both log
 * lines list the names of all threads still in the table.
 */
package com.vellavex.navigation.platform.thread;

import com.priretia.javax.microedition.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;

public class LongRunningThread extends Thread
{

	/**
	 * Used as a set keyed by the thread itself; every access in run() holds the class lock.
	 */
	private static Hashtable<LongRunningThread, LongRunningThread> activeThreads =
			new Hashtable<LongRunningThread, LongRunningThread>();

	private String name;
	private String runnableName;

	/**
	 * returns a string containing the names of all tracked threads that haven't
	 * finished; threads are only tracked while thread debug logging is on
	 */
	private static String activeThreadNames()
	{
		StringBuffer ret = new StringBuffer();
		Enumeration<LongRunningThread> e = activeThreads.elements();
		while (e.hasMoreElements())
		{
			LongRunningThread thr = e.nextElement();
			ret.append(" ");
			ret.append(thr.name);
		}
		return ret.toString();
	}

	public void run()
	{
		if (Log.debugEnabled(Log.THREAD))
		{
			synchronized (LongRunningThread.class)
			{
				activeThreads.put(this, this);
				Log.debug(Log.THREAD, "entering " + name + ":" + activeThreadNames());
			}
		}
		// RuntimeExceptions are logged and rethrown, while other Throwables are only logged, so
		// the thread then ends normally.
		try
		{
			super.run();
		}
		catch (RuntimeException e)
		{
			Log.error(Log.THREAD, "exception in " + name, e);
			throw e;
		}
		catch (Throwable e)
		{
			Log.error(Log.THREAD, "throwable in " + name, e);
		}
		finally
		{
			if (Log.debugEnabled(Log.THREAD))
			{
				synchronized (LongRunningThread.class)
				{
					activeThreads.remove(this);
					Log.debug(Log.THREAD, "leaving " + name + ":" + activeThreadNames());
				}
			}
		}

	}

	public LongRunningThread(String name, Runnable runnable)
	{
		super(runnable);
		this.name = name;
		// A null runnable fails here with a NullPointerException.
		this.runnableName = runnable.getClass().getName();
		Log.info(Log.THREAD, "Creating long running thread '" + name + "' " + runnableName,
				Log.debugEnabled(Log.THREAD));
	}

}
