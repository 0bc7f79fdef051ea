package com.vellavex.navigation.platform.thread;

import java.util.concurrent.Executor;

/**
 * extends an {@link Executor} to include shutdown
 */
public interface ControlledExecutor extends Executor
{

	/**
	 * schedule the runnable for immediate or future invocation by the execution
	 * context
	 */
	public void execute(Runnable __runnable);

	/**
	 * shutdown and release any resources belonging to the receiver
	 */
	public void shutdown();

	/**
	 * enable or disable the executor; implementations may ignore this
	 */
	public void setEnabled(boolean __enabled);
}
