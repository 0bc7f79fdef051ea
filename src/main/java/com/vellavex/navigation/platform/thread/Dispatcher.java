package com.vellavex.navigation.platform.thread;

import com.vellavex.navigation.platform.thread.executor.ThreadPerTaskExecutor;

import java.util.concurrent.Executor;

/**
 * a dispatcher defines how runnables should be 'dispatched' by the client. the
 * platform implementation decides how the created executors run them.
 */
public abstract class Dispatcher
{

	/**
	 * create and return a default executor that runs each runnable on a new
	 * thread.
	 */
	public static Executor defaultExecutor()
	{
		// Each call gives a new executor, and each runnable submitted to it gets a new thread.
		return new ThreadPerTaskExecutor();
	}

	/**
	 * create and return an executor for dispatching runnables; rules for
	 * execution are dictated by the receiver.
	 * 
	 * @return executor instance for submitting runnables
	 */
	public abstract ControlledExecutor createExecutor();
}
